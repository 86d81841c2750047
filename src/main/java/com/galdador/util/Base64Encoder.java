package com.galdador.util;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {
    String source;
    String target;
    boolean srcIsStream = false;

    public Base64Encoder() {
        source = "";
        target = "";
    }

    public Base64Encoder(String s) {
        source = s;
        srcIsStream = false;
        target = encodeString(s);
    }

    // the expected maximum width of the target
    final static int MAXWIDTH = 76;

    public static String encodeString(String s) {
        String alphaBet =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
                "0123456789+/=";
        String padChars = "\0\0";
        String tmp = "";
        int index = 0;
        int modStrLen;

        if (s == null) {
            return null;
        }

//  get the very last index
        int theEnd = s.length() - 1;

//  four characters for every three octets

        if ((modStrLen = s.length() % 3) != 0) {  // if not a multiple of 3,
                                                // then pad with zero bytes
            s += padChars.substring(0, 3 - modStrLen);
        }
        byte preData[];

//  get bytes from the string
        try {
            preData = s.getBytes("8859_1");
        } catch (UnsupportedEncodingException u) {
            return null;
        }

//  look at the source data 3 bytes by 3 bytes
        for (int i = 0, charsOnLine = 0; i < s.length(); i++) {
            switch (i % 3) {
//  for data byte [0]
                case 0:  //  get first 6 bits
                    index = (preData[i] >> 2) & 0x3f; // 0x3f = 0b00111111
                    break;
//  for data byte [1]
                case 1:  //  get last 2 bits of byte[i - 1]
                         //  & first 4 bits of byte[i]
                    index = ((preData[i - 1] << 4) & 0x30) | ((preData[i] >> 4) & 0xf);
                    break;
//  for data byte [2]
                case 2:  //  get last 4 bits of byte[i-1]
//  & first 2 bits of byte[i]

                    //  see if byte i-1 has been padded
                    if (theEnd >= i - 1) {
                    //  get last 4 bits and first 2 bits
                    //  of the source
                        index = ((preData[i - 1] << 2) & 0x3c) |
                                ((preData[i] >> 6) & 3);
                    } else {
                    //  padding(=) done for i-1, now padding for i
                        index = 64;
                    }
                    //  append the encoded character to the buffer
                    tmp = tmp + alphaBet.substring(index, index + 1);

                    //  see if the line has reached maximum width
                    //  and break line if so
                    charsOnLine++;
                    if (charsOnLine == MAXWIDTH) {
                        charsOnLine = 0;
                        tmp += "\r\n";
                    }

                    //  see if byte i has been padded
                    if (theEnd >= i) {
                    //  get last 6 bits
                        index = preData[i] & 0x3f;
                    } else {
                    //  padding(=) done for i, now padding for i +1
                        index = 64;
                    }
                    break;
            } // Of switch

            //  append the encoded character to the buffer
            tmp = tmp + alphaBet.substring(index, index + 1);

            //  see if the line has reached maximum width
            //  and break line if so
            charsOnLine++;
            if (charsOnLine == MAXWIDTH) {
                charsOnLine = 0;
                tmp += "\r\n";
            }
        } // of for

        return tmp;
    }

    public static String encodeString(byte[] s) {
        String alphaBet =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
                "0123456789+/=";
        String padChars = "\0\0";
        byte padc[], theData[];
        try {
            padc = padChars.getBytes("8859_1");
        } catch (UnsupportedEncodingException u) {
            return null;
        }

        String tmp = "";
        int index = 0;

        if (s.length == 0) {
            return "";
        }
       int mod = s.length % 3;
       if( mod == 0 )
          theData = s;
       else{ // pad 0's 
          theData = new byte[ s.length + (3-mod) ];
          for( int i = 0; i < s.length; i++ ) theData[i] = s[i];
          for( int i = 0; i < 3-mod; i++ ) theData[s.length+i] = padc[i];
       }
       int theEnd = s.length - 1;

//  look at the source data 3 bytes by 3 bytes
        for (int i = 0, charsOnLine = 0; i < theData.length; i++) {
            switch (i % 3) {
//  for data byte [0]
                case 0:
//   get first 6 bits
                    index = ((theData[i]) >> 2) & 0x3f;
                    break;
//  for data byte [1]
                case 1:
//  get last 2 bits of byte[i - 1]
//  & first 4 bits of byte[i]
                    index = theData[i] >> 4 & 0xf | theData[i - 1] << 4 & 0x30;
                    break;
//  for data byte [2]
                case 2:
//  get last 4 bits of byte[i-1]
//  & first 2 bits of byte[i]

//  see if byte i-1 has been padded
                    if (theEnd >= i - 1) {
//  get last 4 bits and first 2 bits
//  of the source
                        index = theData[i] >> 6 & 3 |
                                theData[i - 1] << 2 & 0x3c;
                    } else {
//  padding(=) done for i-1, now padding for i
                        index = 64;
                    }

                    //  append the encoded character to the buffer
                    tmp = tmp + alphaBet.substring(index, index + 1);

                    //  see if the line has reached maximum width
                    //  and break line if so
                    charsOnLine++;
                    if (charsOnLine == MAXWIDTH) {
                        charsOnLine = 0;
                        tmp += "\r\n";
                    }

                    //  see if byte i has been padded
                    if (theEnd >= i) {
                //  get last 6 bits
                        index = theData[i] & 0x3f;
                    } else {
                //  padding(=) done for i, now padding for i +1
                        index = 64;
                    }
                    break;
            }

            //  append the encoded character to the buffer
            tmp = tmp + alphaBet.substring(index, index + 1);

            //  see if the line has reached maximum width
            //  and break line if so
            charsOnLine++;
            if (charsOnLine == MAXWIDTH) {
                charsOnLine = 0;
                tmp += "\r\n";
            }
        } // of for

        return tmp;
    } // of encodeString()

    public String getResult() {
        if (target.equals("")) {
            return encodeString(source);
        } else {
            return target;
        }
    }

    public void setSource(String s) {
        source = s;
        target = "";
    }

    // main for test
    public static void main(String[] args) {
        String[] st = {"123", "12yu/.,", "1"};
        if (st.length <= 0) {
            System.exit(0);
        }
        String s = "";
        for (int i = 0; i < st.length; i++) {
            if (i != 0) {
                s += " ";
            }
            s += st[i];
        }
        System.out.println("input is ");
        System.out.println(s);
        System.out.println("result is ===================================");

        Base64Encoder c = new Base64Encoder(s);
        System.out.println(c.getResult());
        System.out.println("encodeString('12yu/.,')\t" + "is " + encodeString("12yu/.,"));
        byte[] b = {(byte)0x31};
        System.out.println("encodeString(b) is\t" + encodeString(b));

    } //  of main

}  //  of class Base64Encoder
