/*
 * Builds an XmlElement tree from a pull parser, keeping a stack of the elements that are still
 * open. parseString and parseBytes set up Android's pull parser on the input and pass it to
 * parseElement. A setup failure or a parse error gives null.
 */
package com.elvivio.boluojie.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser {
	public static XmlElement parseElement(XmlPullParser pullParser){
		XmlElement root=null;
		XmlElement topTag=null;
		Stack<XmlElement> tagStack=new Stack<XmlElement>();
		
		try{
			int eventType=pullParser.getEventType();
			// A start tag creates an element and attaches it to the open element on top of the
			// stack, or makes it the root when the stack is empty. An end tag pops the stack.
			// Other event types are ignored.
			while(eventType!=XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					
					XmlElement newTag=new XmlElement();
					newTag.setTagName(pullParser.getName());
					
					int attrCount=pullParser.getAttributeCount();
					if(attrCount>0){
						for(int i=0;i<attrCount;++i){
							newTag.addAttribute(pullParser.getAttributeName(i), pullParser.getAttributeValue(i));
						}
					}
					
					if(tagStack.size()>0){
						topTag=tagStack.peek();
						topTag.appendChild(newTag);
					}
					else
						root=newTag;
					
					tagStack.push(newTag);
					break;
				case XmlPullParser.END_TAG:
					
					if(tagStack.size()>0)
						tagStack.pop();
					break;
				case XmlPullParser.TEXT:
					
					if(tagStack.size()>0){
						topTag=tagStack.peek();
						// setText replaces any earlier text. With <a>x<b/>y</a>, a ends with text
						// "y", and whitespace after a last child also arrives as TEXT and replaces
						// it.
						topTag.setText(pullParser.getText());
					}
					break;
				}
				
				eventType=pullParser.next();
			}
		}catch(Exception ex){
			// On any error the partly built tree is cleared and null is returned.
			if(root!=null){
				root.clear();
				root=null;
			}
		}
		tagStack.clear();
		return root;
	}
	
	public static XmlElement parseString(String str,String enc){
		XmlElement root=null;
		if(str == null || enc ==null)
			return root;
		
		XmlPullParser pullParser=Xml.newPullParser();
		try{
			// The string is encoded with enc and then read back with the same enc. An unsupported
			// encoding makes the method return null.
			pullParser.setInput(new ByteArrayInputStream(str.getBytes(enc)),enc);
		}catch(Exception ex){
			return root;
		}
		
		root=parseElement(pullParser);
		return root;
	}

	public static XmlElement parseBytes(byte[] bytes, String enc) {
		XmlElement root = null;

		if (bytes == null)
			return root;
		
		XmlPullParser pullParser = Xml.newPullParser();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

		try {
			// A null enc is passed on to setInput, which lets the parser work out the encoding
			// itself.
			pullParser.setInput(bais, enc);
		} catch (Exception ex) {
			return root;
		}

		root = parseElement(pullParser);

		return root;
	}
}
