package com.wn.retail.jpos.comm;

/**
 * Keeps the CommConst code and the native code apart. Comm passes native failures negated, so the
 * native code is normally positive.
 */
public class CommException extends Exception
{
    /** Error code. */
    protected int errorCode;

    /** Native error code; 0 if none was given. */
    protected int nativeErrorCode;

    /** Exception that was the cause for this exception, if any, might be null. */
    private Exception origException;

    
  public CommException(int ErrorCode)
  {
    // The message is the code alone, e.g. 12 gives "12".
    this(ErrorCode,0,""+ErrorCode,null);
  }

  public CommException(int ErrorCode, int nativeErrorCode)
  {
    // E.g. codes 11 and 21 give the message "11, 21".
    this(ErrorCode,nativeErrorCode,""+ErrorCode+", "+nativeErrorCode,null);
  }

    public CommException(int Code,String message)
    {
    this(Code,0,message,null);
    }
    
    public CommException(int Code,int nativeErrorCode,String message)
    {
	this(Code,nativeErrorCode,message,null);
    }
    
    
    public CommException(int Code,String message,Exception orig)
    {
        this(Code,0,message,orig);
    }
    
    public CommException(int Code,int nativeErrorCode,String message,Exception orig)
    {
        super(message);
        this.errorCode = Code;
        this.nativeErrorCode = nativeErrorCode;
        origException = orig;
    }

    /** Returns the errorCode (from CommConst). */
    public int getErrorCode()
    {
        return(this.errorCode);
    }
    /** Returns the native errorCode. */
    public int getNativeErrorCode()
    {
        return(this.nativeErrorCode);
    }
    

    /** Returns the original exception. It could be null.*/
    public Exception getOrigException()
    {
        return(this.origException);
    }
    
}
