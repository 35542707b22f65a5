/*
 * Stand-in for the jazzlib inflater library that UnZip uses: the error of a broken deflate stream.
 */
package jazzlib;

public class DataFormatException extends Exception
{
    public DataFormatException(String message)
    {
        super(message);
    }
}
