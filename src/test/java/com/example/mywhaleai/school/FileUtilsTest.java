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
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.school.question.page.FileUtils;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File wav(String name, int dataSize) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        for (int i = 0; i < dataSize; i++) {
            b.put((byte) i);
        }
        File file = tmp.newFile(name);
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Test
    public void mergedWavHasTheSamplesOfAllAndTheirSizesInTheHeader() throws Exception {
        File out = new File(tmp.getRoot(), "out.wav");
        CountDownLatch merged = new CountDownLatch(1);
        FileUtils.mergeWavFiles(Arrays.asList(wav("a.wav", 100), wav("b.wav", 60), wav("c.wav", 40)), out, merged::countDown);
        assertTrue(merged.await(5, TimeUnit.SECONDS));

        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 200, b.limit());
        assertEquals(b.limit() - 8, b.getInt(4));
        assertEquals(200, b.getInt(40));
        // b.wav's samples follow a.wav's without its header
        assertEquals(0, b.get(44 + 100));
        assertEquals(59, b.get(44 + 159));
    }

    @Test
    public void deleteFolderRemovesItWithItsContents() throws Exception {
        File dir = tmp.newFolder("rec");
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "sub/1.wav").toPath(), new byte[3]);
        Files.write(new File(dir, "2.wav").toPath(), new byte[3]);

        assertTrue(FileUtils.deleteFolder(dir.getPath()));
        assertFalse(dir.exists());
        assertFalse(FileUtils.deleteFolder(dir.getPath()));
    }

    @Test
    public void listFilesWithSuffixListsOnlyDirectFilesWithIt() throws Exception {
        File dir = tmp.newFolder("rec");
        new File(dir, "sub.wav").mkdir();
        Files.write(new File(dir, "1.wav").toPath(), new byte[1]);
        Files.write(new File(dir, "2.mp3").toPath(), new byte[1]);

        List<File> files = FileUtils.listFilesWithSuffix(dir.getPath(), ".wav");
        assertEquals(1, files.size());
        assertEquals("1.wav", files.get(0).getName());
        assertNull(FileUtils.listFilesWithSuffix(new File(dir, "none").getPath(), ".wav"));
    }
}
