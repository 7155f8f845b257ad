package com.elrovo.housebot.softwareremote;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the style and full name of a font file. Returns null when the file cannot be opened or
 * read, the header does not match, or no full name is found. A style found without a full name
 * still gives null.
 */
class TTFAnalyzer {
    private RandomAccessFile m_file = null;

    public FontManager.FontInfo getTtfFontInfo(String szFile) {
        FontManager.FontInfo fi = new FontManager.FontInfo();

        try {
            m_file = new RandomAccessFile(szFile, "r");

            //Test for TrueType / OpenType Header
            int uMagicNumber = readDword();
            // Both accepted values are read big-endian by readDword; any other first dword rejects
            // the file.
            if (uMagicNumber != 0x74727565 && uMagicNumber != 0x00010000)
                return null;

            //Number of subtables
            int uNumTables = readWord();

            //Ignore other search parameters and reserved key
            readWord();
            readWord();
            // The header is 12 bytes (4 + 2 + 3*2), so table directory entries start at offset 12,
            // 16 bytes each.
            readWord();

            //Now we search the table directory entries
            for (int i = 0; i < uNumTables; ++i) {
                //Fetch name entry
                int uTag = readDword();
                readDword(); //currently ignored uCheckSum
                int uOffset = readDword();
                int uLength = readDword();

                //Is that the "name" table?
                if (uTag == 0x6e616d65) {
                    //Read full table
                    byte[] pBuffer = new byte[uLength];
                    // The offset is from the start of the file, not from the directory entry.
                    m_file.seek(uOffset);
                    read(pBuffer);

                    // Table layout: a count at byte 2, the string storage offset at byte 4, then
                    // 12-byte records from byte 6.
                    int usNumRecords = getWord(pBuffer, 2);
                    int usStorageOffset = getWord(pBuffer, 4);

                    //Investigate the name records for the style and the full name
                    for (int j = 0; j < usNumRecords; ++j) {
                        //Plattform Id must be 1
                        int usPlattformID = getWord(pBuffer, 6 + 12 * j);
                        // Record fields: platform at +0, name ID at +6, length at +8, string
                        // offset at +10. For example, record 3 starts at 6 + 12*3 = 42.
                        int usNameID = getWord(pBuffer, 6 + 12 * j + 6);

                        if (usNameID == 2 && usPlattformID == 1) {
                            int usNameLength = getWord(pBuffer, 6 + 12 * j + 8);
                            // The string offset is relative to the storage area. For example,
                            // storage 100 + record offset 20 = byte 120 of the table.
                            int usNameOffset = getWord(pBuffer, 6 + 12 * j + 8 + 2) + usStorageOffset;
                            // Only strings that end before the table's end are used. Others are
                            // skipped without error.
                            if (usNameOffset >= 0 && usNameOffset + usNameLength < uLength) {
                                String szName = new String(pBuffer, usNameOffset, usNameLength);
                                fi.SetStyle(szName);
                            }
                        }

                        // The full name ends the search, so any later style records are not read.
                        if (usNameID == 4 && usPlattformID == 1) {
                            int usNameLength = getWord(pBuffer, 6 + 12 * j + 8);
                            int usNameOffset = getWord(pBuffer, 6 + 12 * j + 8 + 2) + usStorageOffset;
                            if (usNameOffset >= 0 && usNameOffset + usNameLength < uLength) {
                                String szName = new String(pBuffer, usNameOffset, usNameLength);
                                fi.SetName(szName);

                                return fi;
                            }
                        }

                    }
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (m_file != null) m_file.close();
            } catch (IOException e) {
            }
        }

        return null;
    }

    //Reads a single byte from the current file.
    private int readByte() throws IOException {
        return (m_file.read() & 0xFF);
    }

    //Reads a word from the current file.
    private int readWord() throws IOException {
        return ((readByte() << 8) + (readByte()));
    }

    //Reads a dword from the current file.
    private int readDword() throws IOException {
        return (((readByte() << 24) + (readByte() << 16) + (readByte() << 8) + (readByte())));
    }

    //Reads uCount bytes from file into given buffer.
    private void read(byte[] pBuffer) throws IOException {
        int uCount = pBuffer.length;
        if (m_file.read(pBuffer) != uCount)
            throw new IOException();
    }

    //Returns a word from given offset in the buffer
    private int getWord(byte[] pBuffer, int uOffset) {
        // Big-endian. For example, bytes 0x01 0x02 give 258.
        return (((pBuffer[uOffset] & 0x00FF) << 8) + (pBuffer[uOffset + 1] & 0x00FF));
    }
}
