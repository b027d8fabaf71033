/*
 * Turns a pending object name into a string value, so that map keys can be read through the
 * ordinary string path. A tree reader does the promotion itself. A stream reader instead has its
 * buffered peek kind rewritten from a name kind to the string kind with the same quoting, after
 * peeking first when nothing is buffered yet.
 */
package com.google.gson.stream;

import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.internal.bind.JsonTreeReader;

import java.io.IOException;

/**
 * Lets Gson's internal access hook turn a pending object name into a value, so that map keys can
 * be read as ordinary strings.
 */
final class JsonReaderInternalAccessImpl extends JsonReaderInternalAccess {
    JsonReaderInternalAccessImpl() {
    }

    @Override
    public void promoteNameToValue(JsonReader reader) throws IOException {
        int peeked;
        // A tree reader keeps its own stack of elements, so it has to do the promotion itself.
        if (reader instanceof JsonTreeReader) {
            ((JsonTreeReader) reader).promoteNameToValue();
            return;
        }
        // A peeked value of 0 means nothing is buffered yet, so the next token is peeked before
        // the state is rewritten.
        if (reader.peeked == 0) {
            peeked = reader.doPeek();
        } else {
            peeked = reader.peeked;
        }
        // Each name kind maps to the string kind with the same quoting (13 to 9, 12 to 8, 14 to
        // 10). Any other token is rejected.
        if (peeked == 13) {
            // Only the peek kind changes and the name's text stays unread, so the next string read
            // consumes it as a value.
            reader.peeked = 9;
        } else if (peeked == 12) {
            reader.peeked = 8;
        } else if (peeked == 14) {
            reader.peeked = 10;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Expected a name but was ");
            // Calling peek() here reports the token kind actually found, and locationString adds
            // where in the input it was.
            stringBuilder.append(reader.peek());
            stringBuilder.append(reader.locationString());
            throw new IllegalStateException(stringBuilder.toString());
        }
    }
}
