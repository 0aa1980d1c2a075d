/*
 * Holds the descriptive fields of one installed component in a Serializable record with public
 * fields.
 */
package com.renbevex;

import java.io.Serializable;

public class ComponentInfo implements Serializable {

    private static final long serialVersionUID = 628714579180402963L;
    public String id;
    public String name;
    public String version;
    public String installedPathName;
    public String description;
    public String partNumber;
}
