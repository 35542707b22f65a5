/*
 * Stand-in for the Siemens phones' file API (com.siemens.mp.io.file), which no registry serves:
 * only what JalroVo.jsr75_Siemens calls. It answers with the JSR-75 roots of the phone it runs on.
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;

public class FileSystemRegistry
{
    /** The roots, each ending in '/'. */
    public static Enumeration listRoots()
    {
        return javax.microedition.io.file.FileSystemRegistry.listRoots();
    }
}
