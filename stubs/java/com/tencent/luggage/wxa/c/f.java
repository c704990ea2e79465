package com.tencent.luggage.wxa.c;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime SDK's ELF reader used by com.tencent.solinker: b() lists the
 * DT_NEEDED libraries of a 32- or 64-bit ELF shared object (read through PT_DYNAMIC and the
 * PT_LOAD segments that map DT_STRTAB).
 */
public class f implements Closeable {
    private static final int PT_LOAD = 1;
    private static final int PT_DYNAMIC = 2;
    private static final int DT_NEEDED = 1;
    private static final int DT_STRTAB = 5;

    private final RandomAccessFile file;
    private final FileChannel channel;

    public f(File soFile) throws IOException {
        file = new RandomAccessFile(soFile, "r");
        channel = file.getChannel();
    }

    public List<String> b() throws IOException {
        ByteBuffer ident = read(0, 16);
        if (ident.getInt(0) != 0x464c457f) {
            throw new IOException("bad ELF magic");
        }
        boolean is64 = ident.get(4) == 2;
        ByteOrder order = ident.get(5) == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        ByteBuffer header = read(0, is64 ? 64 : 52).order(order);
        long phOff = is64 ? header.getLong(32) : header.getInt(28) & 0xffffffffL;
        int phEntSize = header.getShort(is64 ? 54 : 42) & 0xffff;
        int phNum = header.getShort(is64 ? 56 : 44) & 0xffff;

        List<long[]> loads = new ArrayList<>(); // {vaddr, offset, filesz}
        long dynOff = -1;
        long dynSize = 0;
        for (int i = 0; i < phNum; i++) {
            ByteBuffer ph = read(phOff + (long) i * phEntSize, phEntSize).order(order);
            int type = ph.getInt(0);
            long offset = is64 ? ph.getLong(8) : ph.getInt(4) & 0xffffffffL;
            long vaddr = is64 ? ph.getLong(16) : ph.getInt(8) & 0xffffffffL;
            long fileSize = is64 ? ph.getLong(32) : ph.getInt(16) & 0xffffffffL;
            if (type == PT_LOAD) {
                loads.add(new long[]{vaddr, offset, fileSize});
            } else if (type == PT_DYNAMIC) {
                dynOff = offset;
                dynSize = fileSize;
            }
        }
        List<String> needed = new ArrayList<>();
        if (dynOff < 0) {
            return needed;
        }
        int entSize = is64 ? 16 : 8;
        List<Long> nameOffsets = new ArrayList<>();
        long strTab = -1;
        ByteBuffer dyn = read(dynOff, (int) dynSize).order(order);
        for (int pos = 0; pos + entSize <= dynSize; pos += entSize) {
            long tag = is64 ? dyn.getLong(pos) : dyn.getInt(pos);
            long val = is64 ? dyn.getLong(pos + 8) : dyn.getInt(pos + 4) & 0xffffffffL;
            if (tag == 0) {
                break;
            } else if (tag == DT_NEEDED) {
                nameOffsets.add(val);
            } else if (tag == DT_STRTAB) {
                strTab = val;
            }
        }
        long strTabOff = -1;
        for (long[] load : loads) {
            if (strTab >= load[0] && strTab < load[0] + load[2]) {
                strTabOff = strTab - load[0] + load[1];
            }
        }
        if (strTabOff < 0) {
            throw new IOException("DT_STRTAB not mapped");
        }
        for (long nameOffset : nameOffsets) {
            needed.add(readString(strTabOff + nameOffset));
        }
        return needed;
    }

    private ByteBuffer read(long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        channel.read(buffer, offset);
        buffer.flip();
        return buffer;
    }

    private String readString(long offset) throws IOException {
        StringBuilder sb = new StringBuilder();
        file.seek(offset);
        int ch;
        while ((ch = file.read()) > 0) {
            sb.append((char) ch);
        }
        return sb.toString();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
