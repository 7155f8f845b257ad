package com.elrovo.housebot.softwareremote.Network;

import java.io.IOException;

public class DWORDMessageData extends MessageData {

    private int m_nData;

    public DWORDMessageData() {
        super(mdtDWORD);
    }

    public DWORDMessageData(int nData) {
        super(mdtDWORD);

        m_nData = nData;
    }

    @Override
    public boolean GetBooleanData() {
        return (m_nData) != 0;
    }

    @Override
    public int GetIntData() {
        return m_nData;
    }

    @Override
    public int SerializeToBuffer(LEDataOutputStream outStream) {

        try {
            //mdt is 16-bit and need to use writeshort to write 2 bytes.
            int socketBufferIndex = 0;
            outStream.writeShort(m_mdt);
            socketBufferIndex += 2;

            //m_nData is 32 bit (4 bytes)
            outStream.writeInt(m_nData);
            socketBufferIndex += 4;
            return socketBufferIndex;
        } catch (IOException ex) {
        }
        // A zero count means that writing threw IOException.
        return 0;
    }

    @Override
    public int UnSerializeFromBuffer(LEDataInputStream inStream) {
        // Reads only the 4 data bytes, not the 2-byte m_mdt that SerializeToBuffer writes.
        try {
            //m_nData is in a 32-bit DWORD
            m_nData = inStream.readInt();

            //Return the number of bytes read
            return 4;
        } catch (IOException ex) {
        }

        return 0;
    }

    @Override
    public int GetSize() {
        // Matches SerializeToBuffer: 2 for m_mdt plus 4 for m_nData, 6 in all.
        return 4 + 2;
    }
}
