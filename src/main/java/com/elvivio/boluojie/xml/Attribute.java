/*
 * Holds the name and value of one XML attribute for XmlElement. Both fields start null, can be set
 * freely and are never checked.
 */
package com.elvivio.boluojie.xml;

public class Attribute {
    private String name = null;
    private String value = null;

    public Attribute() {
    }

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setValue(String v) {
        value = v;
    }
}
