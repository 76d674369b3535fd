/*
 * Loads the bundled data.csv asset into an in-memory list of rows, each keeping its numeric id and
 * type plus every semicolon-separated field, then answers lookups by id and finds which row
 * follows a given one in file order. prepare has to run before getBlockData or findNext, or the
 * list is empty and they return null and -1. A second prepare call appends the rows again rather
 * than replacing them.
 */
package com.cyvafen.escaperoom.Blocks;

import android.content.Context;
import android.util.Log;

import com.cyvafen.escaperoom.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DataParser
{
    /**
     * Rows kept in file order, which findNext relies on to decide what comes next.
     */
    private ArrayList<BlockText> data = new ArrayList<BlockText>();

    public void prepare(Context context)
    {
        try
        {
            Log.d(MainActivity.LOG_TAG, "Set locale = " + context.getResources().getConfiguration().locale.getCountry());
            InputStream is = context.getAssets().open("data.csv");
            // Reads the asset as UTF-8 so that non-ASCII story text decodes correctly.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF8"));
            String line;
            while ((line = br.readLine()) != null)
            {
                // Each line: id;type;...; lines that fail to parse are skipped
                try
                {
                    // A row with fewer than two fields or a non-numeric id or type throws here and
                    // is dropped silently; the whole split array is kept as the block's fields.
                    String[] fields = line.split(";");
                    int id = Integer.parseInt(fields[BlockManager.COL_ID]);
                    int type = Integer.parseInt(fields[BlockManager.COL_TYPE]);
                    data.add(new BlockText(id, type, fields));
                }
                catch (Exception ce)
                {
                }
            }
            br.close();
        }
        catch (IOException io)
        {
        }
    }

    /**
     * Linear scan that returns the first row whose id matches, so with duplicate ids the earlier
     * row wins; unknown ids give null.
     */
    public BlockText getBlockData(int id)
    {
        for (BlockText blockText : data)
        {
            if (blockText.id == id) return blockText;
        }
        return null;
    }

    /**
     * Inner (non-static) class, so it can only be created through a DataParser instance; fields
     * still holds the id and type columns as text.
     */
    public class BlockText
    {
        public int id;
        public int type;
        public String[] fields;

        public BlockText(int _id, int _type, String[] _fields)
        {
            fields = _fields;
            id = _id;
            type = _type;
        }
    }

    /**
     * Returns the id of the row directly after the first row with this id; the bound of size minus
     * one stops at the last row. With ids 10, 20, 35, findNext(20) gives 35, while findNext(35)
     * and findNext(99) give -1.
     */
    public int findNext(int currentBlock)
    {
        for (int i = 0; i < data.size() - 1; i++)
        {
            if (data.get(i).id == currentBlock)
            {
                return data.get(i + 1).id;
            }
        }
        return -1;
    }
}
