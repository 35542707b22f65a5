/*
 * Stand-in for the jazzlib inflater library that UnZip uses, with only the members it calls; the
 * work is handed to java.util.zip.Inflater.
 */
package jazzlib;

public class Inflater
{
    private final java.util.zip.Inflater inflater;

    /** nowrap true reads raw deflate data, as ZIP entries hold it. */
    public Inflater(boolean nowrap)
    {
        inflater = new java.util.zip.Inflater(nowrap);
    }

    /** Sizes the inflater's window; java.util.zip manages its own. */
    public void alloc(int size)
    {
    }

    public void reset()
    {
        inflater.reset();
    }

    public void setInput(byte[] buffer, int offset, int length)
    {
        inflater.setInput(buffer, offset, length);
    }

    /** Inflates into buffer and returns the bytes written; 0 when more input is needed. */
    public int inflate(byte[] buffer, int offset, int length) throws DataFormatException
    {
        try
        {
            return inflater.inflate(buffer, offset, length);
        }
        catch(java.util.zip.DataFormatException e)
        {
            throw new DataFormatException(e.getMessage());
        }
    }

    /** Frees the inflater's memory; it is not used after this. */
    public void free()
    {
        inflater.end();
    }
}
