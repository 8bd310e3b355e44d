package com.brivarel.shop3135.entry;

import com.brivarel.application.page.PageManager;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.util.L;

import java.io.InputStream;

public class TestWebParser {
    private Main mainApp;
    public TestWebParser(Main app){
        mainApp = app;
    }
    public void run(){
        test_PageLoad();
    }
    /**
     * Only obtains the PageManager singleton; any loading happens as part of getInstance().
     */
    private void test_PageLoad(){
        PageManager.getInstance();
    }
    private void test_Task(){
        Task task = new Task();
        task.setType("application/xml");
        WebParser parser = WebParser.getInstance();
        parser.addTask(task);
    }
    private void test_ParseInt(){
        // parseLong gives 4293918721 for FFF00001, and the int cast wraps it to -1048575, which
        // equals the 0xFFF00001 int literal.
        L.d("test", "0xFFF00001 = " + String.valueOf(0xfff00001) + ", " + parseColor2("FFF00001"));
        // After '#', the text "0xff000001" is not plain hex, so parseInt throws and the result
        // stays 0xff000000.
        L.d("test", "0xFF000000 = " + String.valueOf(0xff000000) + ", " + parseColor("#0xFF000001"));
        L.d("test", "0xFaceface = " + String.valueOf(0xfaceface) + ", " + parseColor("#0xFaceface"));
    }
    /**
     * Returns the raw resource stream for fileID; the caller owns and must close it.
     */
    private InputStream readFile(int fileID){
        InputStream in = mainApp.getResources().openRawResource(fileID);
        if (null == in){
            if(L.WARN) L.w("TestWebParser", "Cannot find file: " + fileID);      
        }
        return in;
    }
    /**
     * Hex is parsed as a long and truncated to 32 bits, so eight-digit values with the top bit set
     * still come out as negative ints. null yields NO_STYLE, and unparseable input yields
     * 0xff000000.
     */
    private int parseColor2(String data){
        int result;
        if (null == data) {
            result = Attribute.NO_STYLE;
        } else {
            result = 0xff000000;
            try {
                result = (int) Long.parseLong(data, 16);
            } catch (Exception ex) {
            }
        }
        return result;
    }
    /**
     * Handles only "#hex" or "transparent". Any other text, or hex that overflows int (such as
     * "#ff000000"), yields 0xff000000. null yields NO_STYLE.
     */
    private int parseColor(String data){
        int result;
        if (null == data) {
            result = Attribute.NO_STYLE;
        } else {
            String s = data.toLowerCase();
            if (s.startsWith("#")) {
                result = 0xff000000;
                try {
                    result = Integer.parseInt(s.substring(1), 16);
                } catch (Exception ex) {
                }
            } else if (s.equals("transparent")) {
                result = 0x00000000;
            } else{
                result = 0xff000000;
            }
        }
        return result;
    }
}
