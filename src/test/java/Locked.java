/** A synchronized block: listed, not rebuilt. */
class Locked
{
    int n;

    void add()
    {
        synchronized(this)
        {
            n++;
        }
    }
}
