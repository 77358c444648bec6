/*
 * Turns QR text into pretty-printed JSON. It skips the prefix, Base45-decodes the rest and
 * zlib-inflates the bytes. It then reads the result as a COSE Encrypt0 message and converts its
 * CBOR map content into JSON text.
 */
package com.belsaro.mdc.android.support.greenpass;

import COSE.Encrypt0Message;
import COSE.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.iot.cbor.CborMap;
import com.belsaro.android.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import nl.minvws.encoding.Base45;

public class GpC19Decoder {

    private static final String TAG = "GP_C19_DECODER";

    public String decode(String qrText) throws Exception {
        String payload = qrText.substring(4);  // skip the 4-char prefix
        try {
            byte[] binaryBlob = Base45.getDecoder().decode(payload);
            Inflater inflater = new Inflater();
            inflater.setInput(binaryBlob);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(binaryBlob.length);
            byte[] buffer = new byte[1024];
            // A chunk of zero bytes while the inflater still needs input or a dictionary means the
            // data is truncated. Throwing here stops the loop from spinning forever.
            while(!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("Incomplete compressed payload");
                }
                baos.write(buffer, 0, count);
            }
            byte[] decompressed = baos.toByteArray();
            Message message = Encrypt0Message.DecodeFromBytes(decompressed);
            CborMap map = CborMap.createFromCborByteArray(message.GetContent());
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // The map's indented text form is parsed as JSON and then printed again through Gson
            // to get consistent pretty-printing.
            JsonElement je = JsonParser.parseString(map.toString(2));
            String prettyJsonString = gson.toJson(je);
            Logger.d(TAG, prettyJsonString);
            return prettyJsonString;
        } catch (Exception ex) {
            Logger.e(TAG, "decode("+qrText+")", ex);
            throw ex;
        }
    }



}
