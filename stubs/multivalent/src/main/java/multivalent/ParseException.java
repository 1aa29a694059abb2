// Replacement of the old PDF toolkit, handing the work to iText: the exception its callers declare.
package multivalent;

public class ParseException extends Exception
{
    private static final long serialVersionUID = 1L;
}
