/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.caldanor.ffmpegnew.exceptions;

public class FFmpegNotSupportedException extends Exception
{
    public FFmpegNotSupportedException(String msg)
    {
        super(msg);
    }
}
