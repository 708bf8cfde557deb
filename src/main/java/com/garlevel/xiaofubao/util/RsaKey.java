/*
 * Loads an RSA public key from an app asset file named by Globals.PUBLIC_KEY.
 * getFromAssetsPublicKey reads the asset as text through the Context given at construction.
 * getPublicKey then Base64-decodes that text and parses it as an X.509 key. Read errors are
 * printed and leave partial or empty text. The handled decode and parse errors become a null key,
 * so callers must null-check the result.
 */
package com.garlevel.xiaofubao.util;

import android.content.Context;

import com.garlevel.xiaofubao.common.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RsaKey {
    private Context context;
    public RsaKey(Context context){
    	this.context = context;
    }
    /** 
     * @MethodDesc :获取到公钥
     * @return :公钥，读取或解析失败时为null
     */  
    public RSAPublicKey getPublicKey() {  
        RSAPublicKey key = null;  
        // A missing or unreadable asset gives an empty string rather than null, so the failure
        // only shows up in the decode and parse steps below.
        String publicKeyStr = getFromAssetsPublicKey(Globals.PUBLIC_KEY);  //从本地读取公钥
        try {  
            BASE64Decoder decoder = new BASE64Decoder();  
            byte[] buffer = decoder.decodeBuffer(publicKeyStr);  //Base64解密  
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");  
            // The decoded bytes must be a DER X.509 SubjectPublicKeyInfo structure, or
            // generatePublic throws InvalidKeySpecException.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);  //x509密钥规范，用于表示公钥(public key)编码  
            key = (RSAPublicKey) keyFactory.generatePublic(keySpec);  //获取RSA公钥系统  
        } catch (NoSuchAlgorithmException e) {//当算法不可用时抛出此异常  
            key = null;  
        }catch (InvalidKeySpecException e) {  
            key = null;  
        }catch (IOException e) {  
            key = null;  
        }catch (NullPointerException e) {  
            key = null;  
        }  
        return key;  
    }  
  
     
    //从本地文件读取公钥  
    public String getFromAssetsPublicKey(String keyFile) {  
        InputStream in = null;  
        InputStreamReader reader = null;  
        StringBuffer sb = new StringBuffer();          
        try {  
            in = context.getResources().getAssets().open(keyFile);  //读取公钥文件
            reader= new InputStreamReader(in,Globals.charset);  
            BufferedReader br=new BufferedReader(reader);  
            String line=null;  
            // Lines are joined with no separator, so a Base64 body wrapped over several lines
            // decodes as one continuous string.
            while((line=br.readLine())!=null){ //读取一行,读到最后一行跳出循环，返回null
                sb.append(line);  
            }               
        } catch (Exception e) {  
            e.printStackTrace();  
        }finally{  
            try {  
                // The raw stream is closed before its reader, and a failure while closing is
                // ignored.
                if(in !=null){  
                    in.close();  
                }  
                if(reader!=null){  
                    reader.close();  
                }  
            } catch (IOException e) {}                    
        }         
        return sb.toString();  
    }       

}
