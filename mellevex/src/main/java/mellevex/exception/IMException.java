/*
 * Checked exception holding only a message, e.g. for an unreadable DotCom config.
 */
package mellevex.exception;

public class IMException extends Exception
{
    public IMException(String message)
    {
        super(message);
    }
}
