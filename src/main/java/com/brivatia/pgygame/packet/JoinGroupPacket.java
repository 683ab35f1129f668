/*
 * Builds the body of a group-join request: the group id, then a 32-byte key. The key holds the 4
 * bytes of the key id, then the first 16 bytes of a digest over the key id and the encoded
 * password. The last 12 key bytes stay zero.
 */
package com.brivatia.pgygame.packet;

import core.module.common.utils.CryptoUtils;
import com.brivatia.pgygame.util.EditTextUtils;
import core.module.common.utils.StringUtils;

public class JoinGroupPacket {
    private int groupId;
    private byte[] key = new byte[32];
    public JoinGroupPacket(int _groupId, int _groupKeyId, String _groupPassword){
        groupId = _groupId;

        byte[] passBuff = StringUtils.encodeString(_groupPassword).getBytes();

        for (int i = 0; i< 4; i++)
            key[i] = EditTextUtils.intToBytes(_groupKeyId)[i];

        byte[] temp = CryptoUtils.digest(EditTextUtils.intToBytes(_groupKeyId), passBuff);

        for (int i = 4; i<20; i++){
            key[i] = temp[i-4];
        }
    }
    public byte[] getData(){
        return EditTextUtils.concatBytes(EditTextUtils.intToBytes(groupId), key);
    }
}
