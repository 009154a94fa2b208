/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.caldanor.ffmpegnew.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception
{
    public FFmpegCommandAlreadyRunningException(String msg)
    {
        super(msg);
    }
}
