/*
 * Named status codes plus range checks on an int code; isError is the exact complement of
 * isSuccess, so any code outside 200–399 counts as an error.
 */
package fr.valnoren.boot.web.http;

public final class HttpStatusCodes
{
    public static final int OK = 200;
    
    public static final int BAD_REQUEST = 400;
    
    public static final int UNAUTHORIZED = 401;
    
    public static final int FORBIDDEN = 403;
    
    public static final int NOT_FOUND = 404;
    
    public static final int EXPECTATION_FAILED = 417;
    
    public static final int INTERNAL_SERVER_ERROR = 500;
    
    public static final int SERVICE_UNAVAILABLE = 503;
    
    /**
     * Redirection counts as success, so 302 is not an error.
     */
    public static boolean isSuccess(int self)
    {
        return isOk(self) || isRedirection(self);
    }
    
    /**
     * Also true for 1xx codes and for out-of-range values such as 0 or 600, which every range
     * check below rejects.
     */
    public static boolean isError(int self)
    {
        return !isSuccess(self);
    }
    
    public static boolean isOk(int self)
    {
        return self >= 200 && self < 300;
    }
    
    public static boolean isRedirection(int self)
    {
        return self >= 300 && self < 400;
    }
    
    public static boolean isClientError(int self)
    {
        return self >= 400 && self < 500;
    }
    
    public static boolean isServerError(int self)
    {
        return self >= 500 && self < 600;
    }
    
    private HttpStatusCodes()
    {}
}
