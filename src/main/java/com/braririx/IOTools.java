/*
 * Reads an input stream to its end and returns all its bytes.
 */
package com.braririx;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOTools
{
    /**
     * Copies 1024-byte chunks until read returns -1 at end of stream; the stream is wrapped in a
     * buffer but not closed here.
     */
    public static byte[] readAll(InputStream inputStream) throws IOException
    {
        byte[] buffer = new byte[1024];
        int read;
        inputStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        do
        {
            read = inputStream.read(buffer);
            if (read > 0)
            {
                byteOutput.write(buffer, 0, read);
            }
        }
        while(read > 0);

        return byteOutput.toByteArray();
    }

}
