/*
 * Reads a whole input stream as UTF-8 text, ending each line with a newline, and closes the stream
 * afterwards.
 */
package com.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConvertToString {

    public static String convertData(InputStream result) {

        String dataResult = "";
        // A null stream gives an empty string, and any failure while reading or closing also gives
        // an empty string, dropping any text already read.
        if (result != null) {

            try {
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result, "UTF-8"));
                    String line = null;

                    // readLine strips the original line endings, so "\r\n" comes back as "\n" and
                    // a final unterminated line gains a newline.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }

                } finally {
                    result.close();
                }

                dataResult = stringBuilder.toString();

            } catch (Exception e) {
                dataResult ="";
            }
        }

        return dataResult;
    }
}
