/*
 * Checks FileUtils' WAV merging, listing files by suffix and deleting folders, on files in a
 * TemporaryFolder. The wav helper writes 16-bit mono PCM files with a 44-byte header, optionally
 * with a LIST chunk before the data. mergeWavFiles reports completion through a callback, so each
 * test waits on a latch before it reads the output.
 */
package com.example.mywhaleai.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.school.question.page.FileUtils;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** a 16-bit mono wav whose samples count up from 0 */
    private File wav(String name, int dataSize) throws Exception {
        return wav(name, dataSize, 0);
    }

    /** the same with a LIST chunk of listSize bytes before the data, if listSize > 0 */
    private File wav(String name, int dataSize, int listSize) throws Exception {
        // A LIST chunk adds 8 header bytes plus its payload. For example, listSize 26 adds 34
        // bytes, which puts the "data" tag at 70 and the samples at 78.
        int list = listSize > 0 ? 8 + listSize : 0;
        ByteBuffer b = ByteBuffer.allocate(44 + list + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, which is 36 + list + dataSize. The fmt fields
        // are PCM format 1, one channel, 16000 Hz, a byte rate of 32000 (16000 × 2), a block align
        // of 2 and 16 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + list + dataSize).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        if (listSize > 0) b.put("LIST".getBytes()).putInt(listSize).put(new byte[listSize]);
        b.put("data".getBytes()).putInt(dataSize);
        // Data byte k holds k, so a test can find a file's byte by its value. For example, byte 59
        // of b.wav reads 59.
        for (int i = 0; i < dataSize; i++) b.put((byte) i);
        return file(name, b.array());
    }

    @Test
    public void mergedWavHoldsAllSamplesAndTheirSizesInItsHeader() throws Exception {
        File out = new File(tmp.getRoot(), "out.wav");
        CountDownLatch merged = new CountDownLatch(1);
        FileUtils.mergeWavFiles(Arrays.asList(wav("a.wav", 100), wav("b.wav", 60), wav("c.wav", 40)), out, merged::countDown);
        assertTrue(merged.await(5, TimeUnit.SECONDS));
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // One 44-byte header plus 100 + 60 + 40 = 200 data bytes.
        assertEquals(44 + 200, b.limit());
        assertEquals(b.limit() - 8, b.getInt(4));
        // In a plain 44-byte header, the data size sits at offset 40.
        assertEquals(200, b.getInt(40));
        // b.wav's samples follow a.wav's, without its header
        assertEquals(59, b.get(44 + 100 + 59));
    }

    @Test
    public void mergeSkipsTheListChunkBeforeTheData() throws Exception {
        File out = new File(tmp.getRoot(), "out.wav");
        CountDownLatch merged = new CountDownLatch(1);
        FileUtils.mergeWavFiles(Arrays.asList(wav("a.wav", 100, 26), wav("b.wav", 60, 26)), out, merged::countDown);
        assertTrue(merged.await(5, TimeUnit.SECONDS));
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The first file's header is kept with its LIST chunk, so the output has a 78-byte header
        // plus 160 data bytes.
        assertEquals(78 + 160, b.limit());
        assertEquals(b.limit() - 8, b.getInt(4));
        // With a LIST chunk, offset 40 holds the LIST size (26), and the data size moves to 74,
        // which is 70 + 4.
        assertEquals(26, b.getInt(40));
        assertEquals(160, b.getInt(74));
        assertEquals(59, b.get(78 + 100 + 59));
    }

    @Test
    public void listsFilesBySuffixAndDeletesAFolderWithItsContents() throws Exception {
        File dir = tmp.newFolder("rec");
        file("rec/sub.wav/1.wav", new byte[1]);
        file("rec/2.wav", new byte[1]);
        file("rec/3.mp3", new byte[1]);
        // Only files directly in the folder are listed: the folder named sub.wav and the 1.wav
        // inside it are left out, and so is 3.mp3.
        assertEquals(Arrays.asList(new File(dir, "2.wav")), FileUtils.listFilesWithSuffix(dir.getPath(), ".wav"));

        assertTrue(FileUtils.deleteFolder(dir.getPath()));
        assertFalse(dir.exists());
        // Once the folder is gone, the listing is null rather than empty.
        assertNull(FileUtils.listFilesWithSuffix(dir.getPath(), ".wav"));
    }
}
