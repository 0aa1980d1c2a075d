/*
 * Ordered string map of named settings parsed from an XML payload, with typed getters on top.
 * buildProperty fills it from every element named property, keyed by its rb_name attribute with
 * its rb_value attribute as the value. The one-argument getters throw IllegalArgumentException on
 * a missing or malformed value, and the two-argument forms catch that and return the given default
 * instead.
 */
package com.renbevex.swm_common.descmo;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Properties extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 8196055720593896109L;

    public static Properties buildProperty(String strProperties) {
        Properties properties = new Properties();

        // Null or empty input yields an empty map without parsing.
        if (!TextUtils.isEmpty(strProperties)) {
            String propertyTagName = "property";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // DOCTYPE declarations are rejected when the parser supports that feature; otherwise
            // parsing goes ahead without the check.
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser; parse without it
            }
            DocumentBuilder builder;
            try {
                builder = factory.newDocumentBuilder();
                Document document = builder.parse(new ByteArrayInputStream(strProperties.getBytes(StandardCharsets.UTF_8)));

                // Matches property elements at any depth, in document order. A missing attribute
                // reads as an empty string, and a repeated rb_name overwrites the earlier value
                // while keeping its first position.
                NodeList nodes = document.getElementsByTagName(propertyTagName);
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node propertyNode = nodes.item(i);
                    if (propertyNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element property = (Element)propertyNode;
                        properties.put(property.getAttribute("rb_name"), property.getAttribute("rb_value"));
                    }
                }
            } catch (ParserConfigurationException e) {
                // Parse failures are only printed; the map stays empty because parsing throws
                // before any entry is added.
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return properties;
    }

    /**
     * Only a null lookup fails, so a key stored with an empty value returns the empty string.
     */
    public String getString(String key) throws IllegalArgumentException {
        String value = get(key);
        if (null == value)
            throw new IllegalArgumentException("Has no element of '" + key + "'");
        return value;
    }

    public String getString(String key, String def) {
        try {
            return getString(key);
        } catch (RuntimeException e) {
            // Do nothing
        }
        return def;
    }

    /**
     * Uses Integer.parseInt: "42" gives 42, while " 42" or "4.2" becomes an
     * IllegalArgumentException that names the value.
     */
    public int getInt(String key) throws IllegalArgumentException {
        String strValue = getString(key);
        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Illegal int value of '" + strValue + "'");
        }
    }

    public int getInt(String key, int def) {
        try {
            return getInt(key);
        } catch (RuntimeException e) {
            // Do nothing
        }
        return def;
    }

    /**
     * Matching is case-insensitive: "ON" gives true and "Off" gives false, while anything else,
     * such as "yes" or "1", throws.
     */
    public boolean getBoolean(String key) throws IllegalArgumentException {
        String strValue = getString(key);
        if ("true".equalsIgnoreCase(strValue) || "on".equalsIgnoreCase(strValue))
            return true;
        if ("false".equalsIgnoreCase(strValue) || "off".equalsIgnoreCase(strValue))
            return false;
        throw new IllegalArgumentException("Illegal boolean value of '" + strValue + "'");
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            return getBoolean(key);
        } catch (RuntimeException e) {
            // Do nothing
        }
        return def;
    }

    /**
     * Returns this map itself, so changes made through the result show up in these properties.
     */
    public HashMap<String, String> getAllPropertiesMap() {
        return this;
    }
}
