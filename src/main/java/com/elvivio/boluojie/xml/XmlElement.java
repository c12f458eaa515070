/*
 * Models one XML element: a tag name, its text, its attributes in order, its child elements and an
 * object the caller can attach to it. The attribute and child lists stay null until the first add,
 * so every reader checks for null first. Lookups find children by tag, by position among tags, by
 * attribute value or by a colon-separated path. toXmlString writes the subtree back out
 * recursively, escaping text and attribute values through CommonUtils.escapeXml. XmlParser builds
 * trees of these objects.
 */
package com.elvivio.boluojie.xml;

import com.elvivio.boluojie.utils.CommonUtils;

import java.util.ArrayList;

public class XmlElement {
    private String tagName = null;
    private String text = null;
    /**
     * Null until the first addChild or appendChild, which is why getChildren can return null.
     */
    private ArrayList<Attribute> attributes = null;
    private ArrayList<XmlElement> children = null;
    private Object userData = null;

    public XmlElement() {

    }

    public XmlElement(String tagName, String text) {
        this.text = text;
        this.tagName = tagName;
    }

    /**
     * The subtree is cleared depth-first before this element's lists are emptied. The lists are
     * emptied, not set back to null, and tagName and text are kept.
     */
    public void clear() {
        userData = null;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).clear();
            }
            children.clear();
        }
        if (attributes != null)
            attributes.clear();
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public Object getUserData() {
        return userData;
    }

    public void setText(String str) {
        text = str;
    }

    public String getText() {
        return text;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String value) {
        tagName = value;
    }

    public int getChildCount() {
        return children != null ? children.size() : 0;
    }

    public ArrayList<XmlElement> getChildren() {
        return children;
    }

    /**
     * An index outside the list, or an element with no children, gives null instead of throwing.
     */
    public XmlElement getChild(int idx) {
        if (children != null && idx >= 0 && idx < children.size()) {
            return children.get(idx);
        } else {
            return null;
        }
    }

    /**
     * Returns the first child with the tag, in insertion order. tagName must not be null, because
     * it is the receiver of compareTo.
     */
    public XmlElement findChild(String tagName) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                XmlElement child = children.get(i);
                if (tagName.compareTo(child.getTagName()) == 0) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * index counts only the children with a matching tag. For children a, b, a,
     * findChildIndexed("a", 1) returns the third child.
     */
    public XmlElement findChildIndexed(String tagName, int index) {
        if (children != null) {
            int count = 0;
            for (int i = 0; i < children.size(); ++i) {
                XmlElement child = children.get(i);
                if (tagName.equals(child.getTagName()) == true) {
                    if (index == count) {
                        return child;
                    }

                    count++;
                }
            }
        }

        return null;
    }

    public XmlElement findChildWithAttribute(String tagName, String attrName,
                                             String attrValue) {
        if (children != null) {
            // If either the attribute name or its value is null, the attribute test is dropped and
            // the search matches on tag alone.
            if (attrName == null || attrValue == null)
                return findChild(tagName);

            for (int i = 0; i < children.size(); i++) {
                XmlElement child = children.get(i);
                if (tagName.compareTo(child.getTagName()) == 0
                        && attrValue.equals(child.getAttribute(attrName))) {
                    return child;
                }
            }
        }

        return null;
    }

    public String getChildText(String tagName) {
        XmlElement child = findChild(tagName);
        return (child != null) ? child.getText() : null;
    }

    public int getAttributeCount() {
        return attributes != null ? attributes.size() : 0;
    }

    public String getAttributeName(int idx) {
        if (attributes != null && idx >= 0 && idx < attributes.size()) {
            return attributes.get(idx).getName();
        }
        return null;
    }

    public String getAttributeValue(int idx) {
        if (attributes != null && idx >= 0 && idx < attributes.size()) {
            return attributes.get(idx).getValue();
        }
        return null;
    }

    /**
     * Returns the first attribute with this name. addAttribute never checks for duplicates, so
     * later attributes with the same name are hidden.
     */
    public String getAttribute(String name) {
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); ++i) {
                Attribute attribute = attributes.get(i);
                if (name.compareTo(attribute.getName()) == 0) {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns false both when the path does not resolve and when the target element has no
     * attribute with that name.
     */
    public boolean setAttributeByPath(String path, String name, String value) {
        XmlElement element = findByPath(path);
        return (element != null) ? element.setAttributeValue(name, value)
                : false;
    }

    /**
     * This only updates an existing attribute. A missing one is not created, and the method
     * returns false.
     */
    public boolean setAttributeValue(String name, String value) {
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attr = attributes.get(i);
                if (name.compareTo(attr.getName()) == 0) {
                    attr.setValue(value);
                    return true;
                }
            }
        }

        return false;
    }

    public Attribute addAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new ArrayList<Attribute>();
        }

        Attribute attr = new Attribute(name, value);
        attributes.add(attr);

        return attr;
    }

    /**
     * The given object itself is stored, not a copy, so later changes to it show up in this
     * element.
     */
    public Attribute appendAttribute(Attribute srcAttribute) {
        if (attributes == null) {
            attributes = new ArrayList<Attribute>();
        }

        attributes.add(srcAttribute);

        return srcAttribute;
    }

    public XmlElement addChild(String tagName, String text) {
        if (children == null) {
            children = new ArrayList<XmlElement>();
        }

        XmlElement child = new XmlElement(tagName, text);
        children.add(child);

        return child;
    }

    /**
     * The child is stored as given. Nothing checks for duplicates, and the child keeps no link to
     * its parent.
     */
    public void appendChild(XmlElement srcChild) {
        if (children == null) {
            children = new ArrayList<XmlElement>();
        }

        children.add(srcChild);
    }

    public void removeChild(XmlElement child) {
        if (children != null) {
            // The child's subtree is emptied along with the removal, so it cannot be reattached
            // with its content.
            child.clear();
            children.remove(child);
        }
    }

    /**
     * Builds the string by concatenation. Attributes with a null name or value are skipped, the
     * text comes before the children, and a closing tag is always written, for example <a
     * x="1"></a> even with no content.
     */
    public String toXmlString() {
        String text;

        text = "<" + tagName;

        if (attributes != null) {
            for (int i = 0; i < attributes.size(); ++i) {
                Attribute attr = attributes.get(i);
                if (attr.getName() != null && attr.getValue() != null) {
                    text += " " + attr.getName();
                    text += "=\"";
                    text += CommonUtils.escapeXml(attr.getValue());
                    text += "\"";
                }
            }
        }

        text += ">";

        if (this.text != null) {
            text += CommonUtils.escapeXml(this.text);
        }

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                text += children.get(i).toXmlString();
            }
        }

        text += "</" + tagName + ">";

        return text;
    }

    // path is a colon-separated list of tag names starting with this element's tag
    public XmlElement findByPath(String path) {
        // At least two parts are required, and the first must equal this element's tag. "root"
        // alone gives null. For "root:item:name", each step takes the first child with the next
        // tag, and a missing step gives null.
        XmlElement element = null;
        String[] s = path.split(":");

        if (s.length > 1 && s[0].compareTo(tagName) == 0) {
            boolean isFound = true;
            element = this;
            for (int i = 1; isFound && i < s.length; ++i) {
                isFound = false;

                if (element != null && element.children != null) {
                    for (XmlElement e : element.children) {
                        if (s[i].compareTo(e.tagName) == 0) {
                            element = e;
                            isFound = true;
                            break;
                        }
                    }
                }
            }

            if (!isFound)
                element = null;
        }

        return element;
    }

    /**
     * Returns null both when the path does not resolve and when the element found has no text.
     */
    public String getTextByPath(String path) {
        String text = null;

        XmlElement element = findByPath(path);
        if (element != null)
            text = element.text;

        return text;
    }

    /**
     * Returns false and changes nothing when the path does not resolve.
     */
    public boolean setTextByPath(String path, String text) {
        boolean isSuccess = false;

        XmlElement element = findByPath(path);
        if (element != null) {
            element.text = text;
            isSuccess = true;
        }

        return isSuccess;
    }

    public String getAttributeByPath(String path, String attributeName) {
        String value = null;

        XmlElement element = findByPath(path);
        if (element != null) {
            value = element.getAttribute(attributeName);
        }

        return value;
    }
}
