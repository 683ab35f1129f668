/*
 * Builds the extended group-join body. It uses the same 32-byte key as JoinGroupPacket and appends
 * a version, function flags, a 2-byte extension length and, when that length is nonzero, the
 * extension bytes.
 */
package com.brivatia.pgygame.packet;

import core.module.common.utils.CryptoUtils;
import com.brivatia.pgygame.util.EditTextUtils;
import core.module.common.utils.StringUtils;

public class JoinGroupPacketEx {

    private int groupId;
    /**
     * Bytes 0–3 hold the key id's bytes, 4–19 the first 16 digest bytes, and 20–31 stay zero.
     */
    private byte[] key = new byte[32];
    private int version;
    private int functions;
    private short extLength;
    private byte[] extData;

    /**
     * group_id,	//组ID
     * key[32], 		//4字节加密随机数+密码摘要
     * version, 			//接入端版本号
     * functions,			//加组成功后，功能支持的字段
     * ext_len,				//扩展数据长度
     * ext_data[0]		//扩展数据
     */
    public JoinGroupPacketEx(int _groupId, int _groupKeyId, String _groupPassword, int _version, int _functions){
        groupId = _groupId;

        byte[] passBuff = StringUtils.encodeString(_groupPassword).getBytes();

        for (int i = 0; i< 4; i++)
            key[i] = EditTextUtils.intToBytes(_groupKeyId)[i];

        byte[] temp = CryptoUtils.digest(EditTextUtils.intToBytes(_groupKeyId), passBuff);

        for (int i = 4; i<20; i++){
            key[i] = temp[i-4];
        }

        version = _version;
        functions = _functions;
        // A zero length makes getData leave the extension out; setExtData replaces both the length
        // and the bytes.
        extLength = 0;
    }

    public byte[] getData() {
        byte[] l_groupId = EditTextUtils.intToBytes(groupId);
        byte[] l_version = EditTextUtils.uintToBytes(version);
        byte[] l_functions = EditTextUtils.uintToBytes(functions);
        byte[] l_extLen = EditTextUtils.shortToBytesAlt(extLength);
        // The extension is appended only after setExtData has given it a positive length;
        // otherwise the body ends with the length field.
        if (extLength > 0) {
            return EditTextUtils.concatAll(l_groupId, key, l_version, l_functions, l_extLen, extData);
        } else {
            return EditTextUtils.concatAll(l_groupId, key, l_version, l_functions, l_extLen);
        }
    }
    /**
     * The array length is cast to short, so an array longer than 32767 bytes does not fit, and the
     * allocation or the copy then throws.
     */
    public void setExtData(byte[] ext) {
        extLength = (short) ext.length;
        extData = new byte[extLength];
        System.arraycopy(ext, 0, extData,0, ext.length);
    }
    /**
     * Fixed fields sum to 4 + 32 + 4 + 4 + 2 = 46 bytes.
     */
    private static int packetSize = 46;// bytes,  根据数组中的数据相加得到
}
