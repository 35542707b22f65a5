/*
 * Stand-in for the Siemens phones' file API (com.siemens.mp.io.file), which no registry serves:
 * only what JalroVo.jsr75_Siemens calls, so that it compiles. It is left out of the packaged
 * program, where the phone gives the real API.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection
{
    /** The names in this folder, folders ending in '/'. */
    Enumeration list() throws IOException;
}
