/*
 * Helpers for deleting directory trees, listing files by suffix, and joining WAV files.
 * mergeWavFiles copies the first file whole, then uses readWavHeader to skip each later file's
 * header and append only the bytes after it. Finally it reads the output's own header to find
 * where its size fields sit and patches the RIFF size and the data size in place. bytesToInt and
 * encodeIntLE convert 4-byte little-endian values in each direction for that header work.
 */
package app.school.question.page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * byte[] to int
     *
     * @param intByte
     * @return int
     */
    public static int bytesToInt(byte[] intByte) {
        // Reads the first four bytes as little-endian, so {0x10,0,0,0} gives 16; an array shorter
        // than four bytes throws BufferUnderflowException.
        return ByteBuffer.wrap(intByte).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }


    /**
     * 删除指定文件夹及其中所有文件
     *
     * @param path
     */
    public static boolean deleteFolder(String path) {
        return deleteRecursively(path);
    }

    /**
     * 在子线程中删除文件夹
     *
     * @param path
     */
    public static void deleteFolderAsync(final String path) {
        // The boolean result is discarded and any exception is only printed, so the caller gets no
        // sign of failure.
        new Thread() {
            public void run() {
                try {
                    deleteFolder(path);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 递归删除文件夹中子文件，最后删除这个文件夹
     *
     * @param path 文件夹所在的路径
     * @return
     */
    public static boolean deleteRecursively(String path) {
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        File filePath = new File(path);
        // Returns false without deleting anything when the path is missing or is a plain file.
        if (!filePath.exists() || !filePath.isDirectory())
            return false;
        File[] files = filePath.listFiles();
        boolean isOk = true;
        // Stops at the first entry that fails, leaving the remaining entries and the directory
        // itself in place; the directory is deleted only after every child was removed.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                isOk = deleteFile(files[i].getAbsolutePath());
                if (!isOk) break;
            } else {
                // 递归删除文件夹内的文件
                isOk = deleteRecursively(files[i].getAbsolutePath());
                if (!isOk) break;
            }

        }
        if (!isOk) return false;
        return filePath.delete();
    }

    /**
     * 删除指定文件
     *
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false for directories and missing paths rather than deleting them.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 遍历目录获取目录下所有文件
     *
     * @param path
     * @param suffix
     * @return
     */
    public static List<File> listFilesWithSuffix(String path, String suffix) {
        // Returns null when the path does not exist or cannot be listed, such as a plain file, and
        // an empty list when nothing matches. Only the top level is scanned, and the suffix match
        // is case-sensitive.
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            return null;
        }
        File[] files = dirFile.listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                String string = file.getAbsolutePath();
                try {
                    list.add(new File(string));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return list;
    }

    /**
     * little-endian,低位在前，高位在后
     *
     * @param value
     * @return
     */
    public static byte[] encodeIntLE(int value) {
        // Inverse of bytesToInt: 16 becomes {0x10,0,0,0}.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /**
     * Compares the four bytes starting at start with fixed values; start+3 must lie inside the
     * array.
     */
    public static boolean isFmtChunk(byte[] data, int start) {
        return (data[start + 0] == (byte) 0x66
                && data[start + 1] == (byte) 0x6D
                && data[start + 2] == (byte) 0x74
                && data[start + 3] == (byte) 0x20);
    }

    /**
     * 合并wav格式文件
     *
     * @param fileList
     * @param outputFile
     */
    public static void mergeWavFiles(List<File> fileList, File outputFile, MergeCallback callback) {
        // Work runs on a new thread, so the callback fires on that thread and only after both size
        // fields are written. An IOException is printed and the callback is skipped. fileList must
        // hold at least one file.
        new Thread() {
            @Override
            public void run() {
                try {
                    //-- 读取第1个文件
                    FileInputStream input = new FileInputStream(fileList.get(0));
                    FileOutputStream output = new FileOutputStream(outputFile);
                    int fileSize = 0;
                    int file_buf_size = 2048;
                    byte[] fileDataBuff = new byte[file_buf_size];
                    int len = 0;
                    // The first file keeps its header, so fileSize counts that header plus all
                    // data copied.
                    while ((len = input.read(fileDataBuff)) > -1) {
                        output.write(fileDataBuff, 0, len);
                        fileSize += len;
                    }
                    input.close();

                    //-- 读取其余的文件的数据
                    for (int i = 1; i < fileList.size(); i++) {
                        // The returned stream is already positioned past this file's header, so
                        // only its samples are appended.
                        WavHeader wav = readWavHeader(fileList.get(i));
                        while ((len = wav.stream.read(fileDataBuff)) > -1) {
                            output.write(fileDataBuff, 0, len);
                            fileSize += len;
                        }
                        wav.stream.close();
                    }
                    output.flush();
                    output.close();
                    //写入文件头
                    WavHeader newWavHd = readWavHeader(outputFile);
                    newWavHd.stream.close();

                    RandomAccessFile finalFile = new RandomAccessFile(outputFile, "rw");
                    //写入4-7字节：RIFF块大小（fileSize 含第1个文件的文件头）
                    finalFile.seek(4);
                    // Example: a first file of 44 header bytes plus 1000 data bytes and a second
                    // adding 500 data bytes give fileSize 1544, a RIFF size of 1536 and a data
                    // size of 1500.
                    finalFile.write(encodeIntLE(fileSize - 8), 0, 4);
                    //写入data区大小=fileSize减去文件头
                    finalFile.seek(newWavHd.dataChunkOffset);
                    finalFile.write(encodeIntLE(fileSize - newWavHd.dataStart), 0, 4);
                    finalFile.close();
                    callback.onMerged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public interface MergeCallback {
        public void onMerged();
    }

    /**
     * Result of readWavHeader; the caller owns stream and must close it.
     */
    public static class WavHeader {
        public FileInputStream stream; //文件流
        public int dataStart; //文件头大小
        public int dataChunkOffset; //文件头中，data chunk的偏移量
    }

    /**
     * Reads the header in a fixed order: RIFF id, size, WAVE, the fmt chunk, then either the data
     * chunk or a LIST chunk followed by data. It returns the stream positioned just after the data
     * size field, ready for the sample bytes.
     */
    public static WavHeader readWavHeader(File WavFile) throws IOException {
        FileInputStream wavStream = new FileInputStream(WavFile);
        byte[] buffer = new byte[4];
        byte[] dataBuff = new byte[2048];
        WavHeader result = new WavHeader();
        //bytes 0-3 "RIFF"
        wavStream.read(buffer);
        //bytes 4-7 size 除bytes RIFF id 和size自身外的文件大小
        wavStream.read(buffer);
        bytesToInt(buffer);
        //bytes 8-11 "WAVE"
        wavStream.read(buffer);
        //bytes 12-15 "fmt"
        wavStream.read(buffer);
        //bytes 16-19 Length of the fmt data
        wavStream.read(buffer);
        int fmt_data_size = bytesToInt(buffer);
        //读取fmt data区，跳过
        wavStream.read(dataBuff, 0, fmt_data_size);
        //bytes x-x+3 "data" or List
        wavStream.read(buffer);
        // This is the offset of the data size field: 20 header bytes, the fmt data, then the
        // 4-byte chunk id. With 16 bytes of fmt data it is 40, and dataStart becomes 44.
        int chuck_offset = 20 + fmt_data_size + 4;
        // A LIST chunk is skipped, and the offset moves past its id, size field and data, e.g.
        // 40 + 8 + 26 = 74.
        if ("LIST".equals(new String(buffer))) {
            //--- bytes offset-offset+3 Length of the list data
            wavStream.read(buffer);
            int list_data_size = bytesToInt(buffer);
            //--- 读取List data区，跳过
            wavStream.read(dataBuff, 0, list_data_size);
            //--- 读取data chunk ID, 下一个chunk
            wavStream.read(buffer);
            chuck_offset += 8 + list_data_size;
        }
        //bytes x-x+3 Length of the data 读取实际数据
        wavStream.read(buffer);
        // The data size is read only to move the stream past it.
        bytesToInt(buffer);

        result.dataChunkOffset = chuck_offset;
        result.dataStart = result.dataChunkOffset + 4;
        result.stream = wavStream;
        return result;
    }

}
