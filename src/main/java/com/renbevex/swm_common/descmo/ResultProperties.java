/*
 * Carries a handler's outcome: a DescmoResult plus an optional detail string, which toString
 * returns. Instances come only from the nested builders, because the constructor is private.
 * SimpleResultBuilder gives a bare result with null details. MapBuilder renders named settings as
 * a customSetting XML element. ListBuilder renders free values and numbered lists into a
 * hand-built mdm document prefixed with a list name. Each builder starts from FAILED until its
 * factory method or setResult changes it.
 */
package com.renbevex.swm_common.descmo;

import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler.DescmoResult;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResultProperties {
    private static final String LOG_TAG = "ResultProperties";

    /**
     * Tag and attribute names match the format that Properties.buildProperty reads, so MapBuilder
     * output parses back into the same name-to-value pairs.
     */
    protected final static String PROFILE_CUSTOM_SETTING = "customSetting";
    protected final static String PROFILE_PROPERTY = "property";
    protected final static String PROFILE_PROP_TYPE = "rb_type";
    protected final static String PROFILE_PROP_STRING = "string";
    protected final static String PROFILE_PROP_NAME = "rb_name";
    protected final static String PROFILE_PROP_VALUE = "rb_value";

    private DescmoResult mResult = DescmoResult.FAILED;
    private String mResultDetails;

    private ResultProperties(String resultDetails, DescmoResult result) {
        super();
        mResultDetails = resultDetails;
        mResult = result;
    }

    public DescmoResult getDescmoResult() {
        return mResult;
    }

    @Override
    public String toString() {
        // Null for SimpleResultBuilder results and for a MapBuilder whose XML step failed.
        return mResultDetails;
    }

    public static interface ResultPropertiesBuilder {
        public ResultProperties build();
    }

    public static class SimpleResultBuilder implements ResultPropertiesBuilder {
        private DescmoResult mResult = DescmoResult.FAILED;

        public static SimpleResultBuilder getBuilder(DescmoResult result) {
            SimpleResultBuilder builder = new SimpleResultBuilder();
            builder.mResult = result;
            return builder;
        }

        @Override
        public ResultProperties build() {
            return new ResultProperties(null, mResult);
        }
    }

    /**
     * Collects setting names and values in a Properties map, so entries are rendered in insertion
     * order.
     */
    public static class MapBuilder implements ResultPropertiesBuilder {
        private DescmoResult mResult = DescmoResult.FAILED;
        private HashMap<String, String> mProperties;

        public MapBuilder() {
            super();
            mProperties = new Properties();
        }

        /**
         * Only the keys of the given map are used; every value is reset to the empty string, so
         * {a=1, rebootRequired=true} becomes {a=""}.
         */
        public static MapBuilder getBuilder(Map<String, String> properties) {
            return new MapBuilder().addProperties(properties);
        }

        public MapBuilder setResult(DescmoResult result) {
            mResult = result;
            return this;
        }

        public MapBuilder addProperties(Map<String, String> properties) {
            return addKeys(properties.keySet());
        }

        /**
         * The rebootRequired check is exact and case-sensitive and applies only to addKey and
         * addKeys, while put stores that key like any other. A null name throws
         * NullPointerException from equals.
         */
        public MapBuilder addKey(String name) {
            // The reboot-required key is not reported as a property
            if (!name.equals(DescmoHandler.REBOOT_REQUIRED))
                mProperties.put(name, "");
            return this;
        }

        public MapBuilder addKeys(Collection<String> keys) {
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                addKey(key);
            }
            return this;
        }
        
        /**
         * Stores the value as given and overwrites any earlier value for the key while keeping its
         * position; build writes a null value as an empty rb_value.
         */
        public MapBuilder put(String key, String value)
        {
            mProperties.put(key, value);
            return this;
        }

        /**
         * Serializes the whole DOM with the default Transformer and omits the XML declaration, so
         * the output starts at the customSetting element.
         */
        private static String convertXmlDocToString(Document xmlDoc) throws TransformerException {
            DOMSource domSource = new DOMSource(xmlDoc);
            StringWriter writerOut = new StringWriter();
            StreamResult result = new StreamResult(writerOut);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(domSource, result);
            return writerOut.toString();
        }

        @Override
        public ResultProperties build() {
            String resultDetails = null;
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder;
            try {
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.newDocument();
                Element rootElement = document.createElement(PROFILE_CUSTOM_SETTING);
                document.appendChild(rootElement);

                // Each entry becomes one property element carrying its name, its value and the
                // type string, so {a=x} gives a single property with rb_name a, rb_value x and
                // rb_type string.
                for (Iterator<Map.Entry<String, String>> i = mProperties.entrySet().iterator(); i.hasNext();) {
                    Map.Entry<String, String> entry = i.next();
                    String key = entry.getKey();
                    // A LinkedHashMap allows one null key; that entry is skipped rather than
                    // written with an empty name.
                    if (null != key) {
                        Element property = document.createElement(PROFILE_PROPERTY);
                        property.setAttribute(PROFILE_PROP_NAME, key);
                        String value = entry.getValue();
                        if (null == value) {
                            value = "";
                        }
                        property.setAttribute(PROFILE_PROP_VALUE, value);
                        property.setAttribute(PROFILE_PROP_TYPE, PROFILE_PROP_STRING);

                        rootElement.appendChild(property);
                    }
                }

                resultDetails = convertXmlDocToString(document);
            } catch (ParserConfigurationException e) {
                // On a configuration or transform error the details become null, but the result
                // code is still reported.
                e.printStackTrace();
                resultDetails = null;
            } catch (TransformerException e) {
                e.printStackTrace();
                resultDetails = null;
            }

            Log.d(LOG_TAG, "ResultProperties returns: " + ((null == resultDetails) ? "NULL" : resultDetails));
            return new ResultProperties(resultDetails, mResult);
        }
    }

    /**
     * Builds text of the form listName=<?xml …?><mdm><dataSize>n</dataSize>body</mdm>. The body
     * holds the free properties as tags, followed by one propertyList element for each added map.
     */
    public static class ListBuilder implements ResultPropertiesBuilder {
        private String mListName = "unknown";
        private DescmoResult mResult = DescmoResult.FAILED;
        private Properties mFreeProperties;
        /**
         * Each map added becomes one propertyList, numbered from 0 in the order added.
         */
        private ArrayList<Map<String, String>> mListProperties;

        public ListBuilder() {
            super();
            mFreeProperties = new Properties();
            mListProperties = new ArrayList<Map<String, String>>();
        }

        /**
         * Uses only the first key in the map's iteration order as the list name and ignores the
         * values; an empty map leaves the name as unknown.
         */
        public static ListBuilder getBuilder(Map<String, String> nameSpace) {
            ListBuilder builder = new ListBuilder();
            Iterator<String> nameSpaceKeys = nameSpace.keySet().iterator();
            if (nameSpaceKeys.hasNext()) {
                String name = nameSpaceKeys.next();
                // Semicolons in the list name are escaped with a backslash, so "a;b" becomes
                // "a\;b"; the doubled backslash in the replacement string yields one literal
                // backslash.
                name = name.replaceAll(";", "\\\\;");
                builder.mListName = name;
            }
            return builder;
        }
        
        public static ListBuilder getBuilder(String name) {
            ListBuilder builder = new ListBuilder();
            name = name.replaceAll(";", "\\\\;");
            builder.mListName = name;
            return builder;
        }

        public ListBuilder setResult(DescmoResult result) {
            mResult = result;
            return this;
        }

        /**
         * Free properties come out before any list, in insertion order; a repeated key keeps its
         * first position with the latest value.
         */
        public ListBuilder addFreeProperty(String key, String value) {
            mFreeProperties.put(key, value);
            return this;
        }

        public ListBuilder addFreeProperties(Map<String, String> freeProperties) {
            Iterator<Entry<String, String>> iter = freeProperties.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                addFreeProperty(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public ListBuilder addListProperties(Map<String, String> properties) {
            // The map is kept by reference and read only at build time, so later changes to it
            // appear in the output.
            mListProperties.add(properties);
            return this;
        }

        /**
         * A null or empty value gives a self-closing tag: ("k","") gives "<k/>", and ("k","v;w")
         * gives "<k>v\;w</k>". The value is escaped as XML text first, so ("k","a&b") gives
         * "<k>a&amp\;b</k>".
         */
        private static void addTag(StringBuilder rb, String name, String value) {
            // Only semicolons are escaped in the tag name; any other character is written as it
            // is.
            name = name.replaceAll(";", "\\\\;");
            if ((null != value) && (value.length() > 0)) {
                // & is replaced first so that the & inside &lt; and &gt; is not escaped a second
                // time.
                value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replaceAll(";", "\\\\;");
                rb.append(String.format("<%s>%s</%s>", name, value, name));
            } else {
                rb.append(String.format("<%s/>", name));
            }

        }

        private static void addListStart(StringBuilder rb, int nList) {
            // For example, the first list opens with <propertyList number="0">.
            rb.append(String.format("<propertyList number=\"%d\">", nList));
        }

        private static void addListEnd(StringBuilder rb) {
            rb.append("</propertyList>");
        }

        private static void addWrapper(StringBuilder rb) {
            // dataSize is the body's length in chars before the header is added, so a body of <k/>
            // gives <dataSize>4</dataSize>; it counts UTF-16 chars, not encoded bytes.
            String headerMdm = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<mdm>" + String.format("<dataSize>%d</dataSize>", rb.length());
            rb.insert(0, headerMdm);
            rb.append("</mdm>");
        }

        @Override
        public ResultProperties build() {
            StringBuilder rb = new StringBuilder();
            Iterator<Entry<String, String>> iter;
            Map.Entry<String, String> entry;
            int nList = 0;

            iter = mFreeProperties.entrySet().iterator();
            while (iter.hasNext()) {
                entry = iter.next();
                addTag(rb, entry.getKey(), entry.getValue());
            }

            for (Map<String, String> listProperty : mListProperties) {
                addListStart(rb, nList++);
                iter = listProperty.entrySet().iterator();
                while (iter.hasNext()) {
                    entry = iter.next();
                    addTag(rb, entry.getKey(), entry.getValue());
                }
                addListEnd(rb);
            }

            // With no free properties and no lists the body stays empty and is not wrapped, so the
            // details are just the list name followed by =, for example "unknown=".
            if (rb.length() > 0) {
                addWrapper(rb);
            }

            return new ResultProperties(mListName + "=" + rb.toString(), mResult);
        }
    }

}
