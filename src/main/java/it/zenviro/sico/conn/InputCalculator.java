/*
 * Encodes a parsed command's full text into bytes in the character set of the configured CCSID,
 * using jt400's CharConverter.
 */
package it.zenviro.sico.conn;

import com.ibm.as400.access.CharConverter;

import it.zenviro.sico.fun.parser.FUN;

import java.io.UnsupportedEncodingException;

public class InputCalculator {

    private int ccsid;

    public void setCcsid(int ccsid) {
        this.ccsid = ccsid;
    }

    public byte[] toByte(FUN fun) throws UnsupportedEncodingException {
        return new CharConverter(ccsid).stringToByteArray(fun.getText());
    }

}
