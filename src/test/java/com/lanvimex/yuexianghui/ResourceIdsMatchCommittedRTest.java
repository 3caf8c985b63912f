package com.lanvimex.yuexianghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Every resource aapt2 linked must have the id the committed R.java gives it. */
public class ResourceIdsMatchCommittedRTest {

    @Test
    public void linkedIdsEqualCommittedR() throws Exception {
        File rTxt = new File(System.getProperty("aapt.r.txt"));
        int checked = 0;
        for (String line : Files.readAllLines(rTxt.toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.split(" ");
            if (!"int".equals(p[0]) || "styleable".equals(p[1])) {
                continue;
            }
            int committed = Class.forName("com.zenvinor.yuexh.R$" + p[1]).getField(p[2]).getInt(null);
            assertEquals(p[1] + "/" + p[2], committed, (int) Long.parseLong(p[3].substring(2), 16));
            checked++;
        }
        assertTrue(checked > 100);
    }
}
