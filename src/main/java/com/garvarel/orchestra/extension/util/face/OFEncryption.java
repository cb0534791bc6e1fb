/*
 * Converts text between plain form and base64 or AES-128 form for the page. encoding and decoding
 * each take a two-element array (type name, then input), pick the codec by type, and throw on any
 * other count or type. The aes128 branch takes its key from AES128Crypto.loadStr on every call,
 * and any failure there is rethrown with the original message appended. base64EncodingCommons is a
 * separate byte-level helper that reaches the Apache Commons Codec encoder by reflection.
 */
package com.garvarel.orchestra.extension.util.face;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.extension.util.face.util.AES128Crypto;

import java.lang.reflect.Method;

public class OFEncryption extends OrchestraXItem {
    /**
     * Returns null when the Commons class or method can't be found or invoked, since the exception
     * is only printed.
     */
    public byte[] base64EncodingCommons(byte[] data)
    {
        byte[] encoded = null;
        try{
            // encodeBase64 is looked up by reflection
            Class cls = Class.forName("org.apache.commons.codec.binary.Base64");
            Method mtdMyVal = cls.getMethod("encodeBase64", byte[].class);
            // encodeBase64 is static, so the receiver passed to invoke is ignored.
            encoded = (byte[])mtdMyVal.invoke(cls, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encoded;
    }


    public String decoding(JsonArray params) throws Exception
    {
        if( params.size() != 2 ) {
            throw new Exception("2개의 params 필요. 입력된 params="+params.size());
        }

        String type = params.get(0).getAsString();
        String input = params.get(1).getAsString();
        String output = null;

        String key = "";

        if ("base64".equals(type)) {
            // Decoded bytes become text in the platform default charset, the same one encoding
            // uses through getBytes.
            output = new String(Base64.decode(input, Base64.DEFAULT));
        }else if ("aes128".equals(type)) {
            try {
                AES128Crypto c = new AES128Crypto();
                key = c.loadStr();
                output = c.decrypt(key, input);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("복호화 실패 : "+e.getMessage());
            }
        }else{
            throw new Exception("지원하지 않는 타입 : "+type);
        }


        return output;
    }

    public String encoding(JsonArray params) throws Exception
    {
        if( params.size() != 2 ) {
            throw new Exception("2개의 params 필요. 입력된 params="+params.size());
        }

        String type = params.get(0).getAsString();
        String input = params.get(1).getAsString();
        String output = null;
        String key = "";

        if ("base64".equals(type)) {
            output = Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
        }else if ("aes128".equals(type)) {
            try {
                AES128Crypto c = new AES128Crypto();
                key = c.loadStr();
                output = c.encrypt(key, input);
            }catch (Exception e){
                e.printStackTrace();
                throw new Exception("암호화 실패 : "+e.getMessage());
            }
        }else{
            throw new Exception("지원하지 않는 타입 : "+type);
        }

        return output;
    }

}
