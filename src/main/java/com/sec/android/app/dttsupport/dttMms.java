/*
 * Moves MMS messages between the Android Telephony MMS provider and a tab-separated text format.
 * ReadMms walks the provider's message list from a position the caller gives. For each message it
 * builds a record from the UTF-8 text part, the To address and the box number, stops at a byte
 * budget, and puts a count and a CRC16 in front. WriteMms passes a five-field record through
 * insertIntoMmsDB, which picks sender and recipient by box type, to makeMMSDBData. That method
 * inserts the pdu row, address rows, image, SMIL and text parts, and copies the image into the
 * provider's parts folder. getNumberOfMms counts rows per box.
 */
package com.sec.android.app.dttsupport;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileUtils;
import android.os.RemoteException;
import android.provider.Telephony;
import android.util.Log;

import com.sec.android.app.dttsupport.util.CRC16;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

public class dttMms {

    /**
     * Static but assigned in the constructor, so each new instance sets it again; it separates
     * every field of a ReadMms record.
     */
    private static String TAB;
    private Context mContext;
    private ContentResolver mResolver;

    private final String TAG = "dttMms";
    private final static Uri CONTENT_URI_MMS = Uri.parse("content://mms/");
    private final static Uri CONTENT_URI_MMSINBOX = Uri.parse("content://mms/inbox");
    private final static Uri CONTENT_URI_MMSOUTBOX = Uri.parse("content://mms/outbox");
    private final static Uri CONTENT_URI_MMSSENTBOX = Uri.parse("content://mms/sent");
    private final static Uri CONTENT_URI_MMSDRAFTBOX = Uri.parse("content://mms/drafts");

    /**
     * Byte budget for the records of one ReadMms reply; the count, CRC and separator added
     * afterwards are not counted.
     */
    private final int MAX_TRANS_SIZE = 4000; //(Byte)
    private final int MAX_MMS_SIZE = 2000;

    /**
     * Applied to the "mms" authority by insertIntoDB and cleared there only when the batch
     * succeeds.
     */
    private final ArrayList<ContentProviderOperation> mOperationList = new ArrayList<ContentProviderOperation>();
    private ContentProviderOperation.Builder mBuilder;

    /**
     * Number taken from the latest image part's stored value; it names the copy target PART_<n>
     * and is overwritten by each write.
     */
    private long mImageTime;

    public dttMms(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
        // hexStringToString("09") yields the single character with code 9, which ReadMms places
        // before each field.
        TAB = hexStringToString("09");
    }

    /**
     * Returns, in order: the hex CRC, the separator, the item count, then the records in reverse
     * cursor order, because each record and then the count are inserted at index 0. When the
     * provider has no messages, or no row exists at the start position, the list holds only "21".
     */
    public ArrayList<String> ReadMms(ContentResolver contentResolver, int read_sum) {
        Log.e(TAG, "[ ***** ] ReadMms() !!!!!");

        int Rx_dataSize = 0;
        int item_count = 0;
        String hexTemp = "";
        String Rx_data;
        String itemCountStr;
        ArrayList<String> mmsItem = new ArrayList<String>();
        CRC16 crc16 = new CRC16();

        int start_num = read_sum;


        Cursor cursor = contentResolver.query(CONTENT_URI_MMS, null, null, null, null);

        if ((cursor != null) && (cursor.getCount() > 0)) {
            // cursor.move is relative to the start position -1, so the cursor lands on row
            // read_sum - 1. A read_sum of 1 reads from the first row. A read_sum above the row
            // count clamps past the last row and yields "21".
            cursor.move(start_num);
            
            if (cursor.isAfterLast() == false) {
                do {
                    // Text parts and addresses are stored under the message's own _id.
                    String msg_id = cursor.getString(cursor.getColumnIndex("_id"));
                    Log.d(TAG,"******msg_id="+msg_id );
                    int itemSizeInt = 0;

                    //Get message
                    Uri partURI = Uri.parse("content://mms/part/");
                    // Only the first part of this message with chset 106 (UTF-8 in IANA numbering)
                    // is read. A null text column makes getBytes throw, and the catch turns that
                    // into an empty message.
                    Cursor c = contentResolver.query(partURI, new String[]{"text"}, "mid="+msg_id+" and chset=106", null, null);
                    String message = "";
                    byte[] tmpM = {};
                    if ((c != null) && (c.getCount() > 0)){
                        c.moveToFirst();
                        try {
                            message = c.getString(c.getColumnIndex("text"));
                            Log.d(TAG,"***message="+message);
                            tmpM = message.getBytes();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            message = "";
                            tmpM = new byte[]{};
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    // Sizes are byte lengths in the platform default charset, so a multi-byte
                    // character adds more than one.
                    itemSizeInt = itemSizeInt+tmpM.length;

                    //Get phone number
                    Uri uriAddr = Uri.parse("content://mms/"+msg_id+"/addr");
                    // Type 151 is the To header in MMS PDU numbering, so this selects the
                    // recipient row; only the first match is used.
                    Cursor cAddr = contentResolver.query(uriAddr, new String[]{"address"}, "msg_id="+msg_id+" and  type=151", null, null);
                    String number = "";
                    byte[] tmpN = {};
                    if ((cAddr != null) && (cAddr.getCount() > 0)){
                        cAddr.moveToFirst();
                        try {
                            number = cAddr.getString(cAddr.getColumnIndex("address"));
                            Log.d(TAG, "**number = "+number);
                            tmpN = number.getBytes();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            number = "";
                            tmpN = new byte[]{};
                        }
                    }
                    if (cAddr != null) {
                        cAddr.close();
                    }
                    itemSizeInt = itemSizeInt + tmpN.length;

                    //Get MMS type
                    String type = "";
                    byte[] tmpT;
                    try{
                        // msg_box is the provider's box number (1 inbox, 2 sent, 3 drafts, 4
                        // outbox), sent as decimal text; a missing column leaves the type empty.
                        int msgBox = cursor.getInt(cursor.getColumnIndex("msg_box"));
                        type = Integer.toString(msgBox);
                        Log.d(TAG, "type="+type);
                        tmpT = type.getBytes();
                    }catch(Exception e){
                        type = "";
                        tmpT = new byte[]{};
                    }
                    itemSizeInt = itemSizeInt +tmpT.length;

                    //itemsize = sizes of message, type and number, plus 2
                    String itemSize = Integer.toString(itemSizeInt+2);

                    // Example: message "hi", type "1", number "123" give a size of 2+1+3+2 = 8.
                    // The record is then separator, 8, separator, 2, separator, hi, separator, 1,
                    // separator, 1, separator, 3, separator, 123.
                    Rx_data = TAB+itemSize+
                            TAB+tmpM.length+
                            TAB+message+
                            TAB+tmpT.length+
                            TAB+type+
                            TAB+tmpN.length+
                            TAB+number;
                    //limit transmission size   
                    byte[] RxTmp = Rx_data.getBytes();
                    // The running total already includes the record just built. A record that
                    // would take the total past 4000 bytes is therefore dropped, and the loop ends
                    // before it is counted or added.
                    Rx_dataSize += RxTmp.length;
                    if (MAX_TRANS_SIZE < Rx_dataSize)
                        break;

                    item_count++;
                    mmsItem.add(0, Rx_data);

                } while (cursor.moveToNext());
                itemCountStr = Integer.toString(item_count);
                mmsItem.add(0, itemCountStr);

                for(int i=0;i<mmsItem.size();i++){

                    hexTemp = hexTemp+mmsItem.get(i);
                }

                byte[] buff = hexTemp.getBytes();
                // The CRC covers the count followed by the records in list order, but not the
                // separator and CRC added next. Integer.toString(crc, 16) gives lower-case hex
                // with no leading zeros, so 0x0A3F becomes "a3f".
                int crc = crc16.crc16CCITT(buff) & 0XFFFF;
                String crcStr = Integer.toString(crc, 16);
                Log.e(TAG, "[ ***** ] crc = " + crc + " !!!!!" );
                Log.e(TAG, "[ ***** ] CCCRC = " + crcStr + " !!!!!" );
                mmsItem.add(0, TAB);
                mmsItem.add(0, crcStr);
                Log.e(TAG, "[ ***** ] Rx_data === "+Rx_data+" !!!!!");
                Log.e(TAG, "[ ***** ] Rx_dataSize : " + Rx_dataSize + " !!!!!");
            } else {
                Log.e(TAG, "[ ***** ] Already read all MMS item !!!!!");
                mmsItem.add("21");
            }
        } else {
            mmsItem.add("21");
        }

        if(cursor!=null){
            cursor.close();
        }
        return mmsItem;
    }

    public int WriteMms(int set_num, String[] mmsData) {
        Log.e(TAG, "[ ***** ] WriteMms() !!!!!");

        // mmsData must hold at least five entries: subject, number, type, message text and
        // attached file path. Only the message length is limited here, to 2000 characters. The
        // result is -1 when makeMMSDBData stored nothing or only part of the message.
        if (mmsData[3].length() > MAX_MMS_SIZE) {
            return -1;
        }

        // A non-numeric type field throws NumberFormatException out of WriteMms, because
        // insertIntoMmsDB parses it without a catch.
        boolean stored = insertIntoMmsDB(mmsData);
        // Runs whether or not storing succeeded, and its outcome does not change the return value.
        insertIntoDB("mms");

        return stored ? 1 : -1;
    }

    /**
     * Chooses sender and recipient from the box type in mmsData[2]. Inbox uses the given number as
     * sender and a fixed local number as recipient. The three outgoing boxes swap them, and any
     * other type is handled like inbox.
     */
    private boolean insertIntoMmsDB(String[] mmsData) {

        Log.e(TAG, "[ ***** ] insertIntoMmsDB() !!!!!");

        String subject = mmsData[0];
        String number = mmsData[1];
        String fromnumber = "";
        String tonumber = "";
        int mmsType = Integer.parseInt(mmsData[2]);
        String message = mmsData[3];
        String attached_file =  mmsData[4];

        switch (mmsType) {
        case 1: // IncomingMessage
            mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_MMSINBOX);
            fromnumber = number;
            tonumber = "01099991234";
            break;

        case 2: // SentMessage
            mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_MMSSENTBOX);
            fromnumber = "01099991234";
            tonumber = number;
            break;

        case 3: // DraftMessage
            mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_MMSDRAFTBOX);
            fromnumber = "01099991234";
            tonumber = number;
            break;

        case 4: // Outbox message
            mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_MMSOUTBOX);
            fromnumber = "01099991234";
            tonumber = number;
            break;

        default:
            mBuilder = ContentProviderOperation.newInsert(CONTENT_URI_MMSINBOX);
            fromnumber = number;
            tonumber = "01099991234";
            break;
        }

        Log.e(TAG, subject + "    " + fromnumber + "    " + tonumber
                + "    "+mmsType+"    " + message + "    " + attached_file);
        return makeMMSDBData(subject, fromnumber, tonumber, mmsType, message, attached_file);
    }

    /** Returns true when the message and all its parts were stored. */
    private boolean makeMMSDBData(String subject, String fromnumber,
            String tonumber, int mmsType, String message, String attached_file) {

        try {
            long pdu_thread_id = 0;
            String tr_id = null;


            if(mmsType == 2 || mmsType == 3 || mmsType == 4) {
                // Outgoing boxes store the literal "insert-address-token" as sender in place of
                // the fixed number chosen by insertIntoMmsDB.
                fromnumber = "insert-address-token";
            }

            // The thread is keyed by the other party: the sender for incoming messages, the
            // recipient for the three outgoing boxes. Any other type is rewritten to 1, so all
            // later branches treat it as incoming.
            if (mmsType == 1) { // From
                pdu_thread_id = Telephony.Threads.getOrCreateThreadId(mContext, fromnumber);
            } else if (mmsType == 2 || mmsType == 3 || mmsType == 4) { // To
                pdu_thread_id = Telephony.Threads.getOrCreateThreadId(mContext, tonumber);
            } else { // From
                mmsType = 1;
                pdu_thread_id = Telephony.Threads.getOrCreateThreadId(mContext, fromnumber);
            }

            // Example: if the millisecond clock in hex is "abcdef123", tr_id is "Tabcdef123". For
            // types 1 and 2, substring(4) drops "T" and three digits, leaving "DEF123".
            tr_id = "T".concat(Long.toHexString(System.currentTimeMillis()));
            if (mmsType == 1 || mmsType == 2) {
                tr_id = tr_id.substring(4).toUpperCase();
            }

            //create block
            //start of transaction stream (pdu)
            ContentValues valueMMSLog = new ContentValues();

            //pdu block
            valueMMSLog.clear();
            valueMMSLog.put("thread_id", (int) pdu_thread_id);
            valueMMSLog.put("read", 1);

            if (mmsType == 1 || mmsType == 2) {
                // The message id embeds tr_id, so repeated inbox or sent writes get distinct ids
                // as the clock advances.
                valueMMSLog.put("m_id", "20091201/18/"+tr_id+"@203.0.113.10");
            }
            if (mmsType == 2) {
                valueMMSLog.put("sub_cs", 106);
            }

            valueMMSLog.put("ct_t", "application/vnd.wap.multipart.related");
            if (mmsType == 2 || mmsType == 4) {
                // 604800 seconds is seven days.
                valueMMSLog.put("exp", 604800);
            }
            if (mmsType == 1 || mmsType == 2 || mmsType == 4) {
                valueMMSLog.put("m_cls", "personal");
            }

            // 132 and 128 are the retrieve-conf and send-req message types of the MMS PDU
            // standard, so only inbox rows are marked as received messages.
            if (mmsType == 1) {
                valueMMSLog.put("m_type", 132);
            } else if (mmsType == 2 || mmsType == 3 || mmsType == 4) {
                valueMMSLog.put("m_type", 128);
            }

            valueMMSLog.put("sub", subject);
            valueMMSLog.put("v", 18);

            if (mmsType == 4) {
                valueMMSLog.put("m_size", 4584);
            }

            if (mmsType == 1 || mmsType == 2 || mmsType == 4) {
                valueMMSLog.put("pri", 129);
            }

            if (mmsType == 1 || mmsType == 2 || mmsType == 4) {
                valueMMSLog.put("rr", 129);
            }

            if (mmsType == 2) {
                valueMMSLog.put("resp_st", 128);
            }

            valueMMSLog.put("tr_id", tr_id);

            if (mmsType == 1 || mmsType == 2 || mmsType == 4) {
                valueMMSLog.put("d_rpt", 129);
            }

            Uri pduUri;
            switch (mmsType) {
            case 1: // IncomingMessage
                pduUri = mResolver.insert(CONTENT_URI_MMSINBOX, valueMMSLog);
                break;
            case 2: // SentMessage
                pduUri = mResolver.insert(CONTENT_URI_MMSSENTBOX, valueMMSLog);
                break;
            case 3: // DraftMessage
                pduUri = mResolver.insert(CONTENT_URI_MMSDRAFTBOX, valueMMSLog);
                break;
            case 4: // OutboxMessage
                pduUri = mResolver.insert(CONTENT_URI_MMSOUTBOX, valueMMSLog);
                break;
            default:
                Log.e(TAG, "Invalid MMS type: " + mmsType);
                return false;
            }

            // The new row's id is the last URI segment, e.g. 57 from ".../57". A null URI throws
            // here, and the catch returns false.
            int messageId = Integer.parseInt(pduUri.getLastPathSegment());

            //addr block
            valueMMSLog.clear();
            valueMMSLog.put("msg_id", messageId);

            // 137 is the From header type. The second insert reuses the same values and overwrites
            // only address and type, so msg_id and charset carry over.
            valueMMSLog.put("address", fromnumber);
            valueMMSLog.put("type", 137);
            valueMMSLog.put("charset", 106);
            mResolver.insert(Uri.withAppendedPath(pduUri, "addr"), valueMMSLog);

            valueMMSLog.put("address", tonumber);
            valueMMSLog.put("type", 151);
            mResolver.insert(Uri.withAppendedPath(pduUri, "addr"), valueMMSLog);

            //image block
            String fileName = attached_file.substring(attached_file.lastIndexOf("/")+1);
            String fileExt = attached_file.substring(attached_file.lastIndexOf(".")+1);
            String mimetype = null;

            Log.e(TAG, "fileName = " + fileName);
            Log.e(TAG, "fileExt = " + fileExt);

            // Extensions are matched in lower case only, so "PNG" is rejected. This return, like
            // the path check below, leaves the pdu and addr rows already inserted with no parts,
            // and the write fails.
            if (fileExt.equals("png")) {
                mimetype = "image/png";
            } else if (fileExt.equals("jpg") || fileExt.equals("jpeg")) {
                mimetype = "image/jpeg";
            } else if (fileExt.equals("bmp")) {
                mimetype = "image/x-ms-bmp";
            } else if (fileExt.equals("gif")) {
                mimetype = "image/gif";
            } else {
                Log.e(TAG, "File extention error: " + fileExt);
                return false;
            }

            // attached_file is appended directly to the storage root, so it needs a leading slash:
            // "/Pictures/cat.jpg" gives "/mnt/sdcard/Pictures/cat.jpg".
            File imageSource = new File("/mnt/sdcard" + attached_file);
            if (!isInsideFolder(new File("/mnt/sdcard"), imageSource)) {
                Log.e(TAG, "File path error: " + attached_file);
                return false;
            }

            valueMMSLog.clear();
            valueMMSLog.put("mid", messageId);
            valueMMSLog.put("seq", 0);
            valueMMSLog.put("ct", mimetype);
            if (mmsType == 1) {
                valueMMSLog.put("name", fileName);
            } else if(mmsType == 3) {
                valueMMSLog.put("fn", fileName);
            }

            // The content id drops the extension, so "cat.jpg" becomes "<cat>". Once the extension
            // check has passed, the last dot lies after the last slash, so fileName always
            // contains it.
            valueMMSLog.put("cid", "<" + fileName.substring(0,fileName.lastIndexOf(".")) + ">");
            valueMMSLog.put("cl", fileName);

            Uri image0uri = mResolver.insert(Uri.withAppendedPath(pduUri, "part"), valueMMSLog);

            //image copy to "/data/data/com.android.providers.telephony/app_parts/"
            Cursor imgcursor = mResolver.query(image0uri, null, null, null, null);

            imgcursor.moveToFirst();
            // Column 12 of the new part row is read as text, and the digits after its last
            // underscore become mImageTime. A non-numeric tail or a null value throws, and the
            // catch returns false.
            String sData = imgcursor.getString(12);
            imgcursor.close();
            mImageTime = Long.parseLong(sData.substring(sData.lastIndexOf("_") + 1));

            // The image is copied under PART_<mImageTime> in the provider's parts folder, so the
            // part row and the file share that number; a failed copy returns false.
            if (!FileUtils.copyFile(imageSource, new File("/data/data/com.android.providers.telephony/app_parts/PART_" + mImageTime))) {
                return false;
            }

            //smil block
            valueMMSLog.clear();
            valueMMSLog.put("mid", messageId);
            valueMMSLog.put("seq", -1);
            valueMMSLog.put("ct", "application/smil");

            if (mmsType == 1) {
                valueMMSLog.put("name", "smil.xml");
            } else if (mmsType == 3 || mmsType == 4) {
                valueMMSLog.remove("fn");
            }
            valueMMSLog.put("cid", "<smil>");
            valueMMSLog.put("cl", "smil.xml");

            // The layout refers to the other parts by their cl values, text_0.txt and the image
            // file name. It places a 320 by 320 image above a 160-pixel text band, shown for 5000
            // ms.
            String smil = "<smil>" + "<head>"
                    + "<layout>" + "<root-layout width=\"320px\" height=\"480px\"/>" + "<region id=\"Text\" left=\"0\" top=\"320\" width=\"320px\" height=\"160px\" fit=\"meet\"/>"
                    + "<region id=\"Image\" left=\"0\" top=\"0\" width=\"320px\" height=\"320px\" fit=\"meet\"/>" + "</layout>" + "</head>" + "<body>" + "<par dur=\"5000ms\">"
                    + "<text src=\"text_0.txt\" region=\"Text\"/>" + "<img src=\"" + attached_file.substring(attached_file.lastIndexOf("/") + 1) + "\" region=\"Image\"/>" + "</par>" + "</body></smil>";

            valueMMSLog.put("text", smil);
            mResolver.insert(Uri.withAppendedPath(pduUri, "part"), valueMMSLog);

            //text block
            valueMMSLog.clear();
            valueMMSLog.put("mid", messageId);
            valueMMSLog.put("seq", 0);
            valueMMSLog.put("ct", "text/plain");

            if (mmsType == 1) {
                valueMMSLog.put("name", "text_0.txt");
            }
            valueMMSLog.put("chset", 106);
            valueMMSLog.put("seq", 0);
            valueMMSLog.put("cid", "<text_0>");
            valueMMSLog.put("cl", "text_0.txt");
            valueMMSLog.put("text", message);
            mResolver.insert(Uri.withAppendedPath(pduUri, "part"), valueMMSLog);

            //pending_msgs block
            if (mmsType != 2) {
                valueMMSLog.clear();
                valueMMSLog.put("proto_type", 1);
                valueMMSLog.put("msg_id", messageId);
                valueMMSLog.put("msg_type", 128);

                valueMMSLog.put("err_type", 0);
                valueMMSLog.put("err_code", 0);
                valueMMSLog.put("retry_index", 0);
                valueMMSLog.put("due_time", 0);

                mResolver.insert(Uri.withAppendedPath(pduUri, "pending_msgs"), valueMMSLog);
            }
            //end of transaction stream (pdu)
            return true;
        } catch (Exception ex) {
            // Any exception above, including an IOException from the path check, ends the write
            // with false after logging. Rows inserted before the failure stay in the provider.
            Log.e(TAG, ex.toString());
            return false;
        }
    }

    /**
     * Applies the shared operation list as one batch under the given authority. The list is
     * cleared only on success; exceptions other than the two caught propagate to WriteMms.
     */
    private void insertIntoDB(String authority) {

        try {
            Log.e(TAG, "[ ***** ] insertIntoDB() !!!!!");

            mResolver.applyBatch(authority, mOperationList);
            mOperationList.clear();
        } catch (RemoteException e) {
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
        } catch (OperationApplicationException e) {
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
        }
    }

    /**
     * Returns {total, inbox, sent, outbox, drafts}, where total adds inbox, sent and drafts but
     * not outbox. Example: inbox 3, outbox 1, sent 2 and drafts 4 give {9, 3, 2, 1, 4}. All counts
     * come from mResolver.
     */
    public int[] getNumberOfMms(ContentResolver contentResolver) {
        int[] countData = new int[5];

        Cursor cursor = mResolver.query(CONTENT_URI_MMSINBOX, null, null, null, null);
        int inboxCount = cursor.getCount();
        cursor.close();
        cursor = mResolver.query(CONTENT_URI_MMSOUTBOX, null, null, null, null);
        int outboxCount = cursor.getCount();
        cursor.close();
        cursor = mResolver.query(CONTENT_URI_MMSSENTBOX, null, null, null, null);
        int sentboxCount = cursor.getCount();
        cursor.close();
        // Held at zero, so it adds nothing to the total.
        int queueboxCount = 0;
        cursor = mResolver.query(CONTENT_URI_MMSDRAFTBOX, null, null, null, null);
        int draftboxCount = cursor.getCount();
        cursor.close();

        int allCount = inboxCount + sentboxCount + draftboxCount + queueboxCount;

        countData[0] = allCount;
        countData[1] = inboxCount;
        countData[2] = sentboxCount;
        countData[3] = outboxCount;
        countData[4] = draftboxCount;

        Log.e(TAG, "[ ***** ] all : " + countData[0] + " inbox : " + countData[1] + " sentbox : " + countData[2] + "outbox : " + countData[3] + " !!!!!");
        Log.e(TAG, "[ ***** ] draftbox : " + countData[4] + " !!!!!");

        return countData;
    }

   /**
    * Compares canonical paths, which resolve ".." and symbolic links, so "/mnt/sdcard/../etc/x"
    * becomes "/mnt/etc/x" and fails. The appended separator stops a sibling such as
    * "/mnt/sdcardX/a" from matching and rejects the base folder itself.
    */
   private static boolean isInsideFolder(File base, File file) throws IOException {
       String basePath = base.getCanonicalPath();
       String filePath = file.getCanonicalPath();
       return filePath.startsWith(basePath + File.separator);
   }

   /**
    * Parses s as a hex number and turns each byte of its two's-complement form into one char. "09"
    * gives one char of code 9. A value with the top bit set gains a leading zero byte, so "80"
    * gives two chars. Empty input returns "0".
    */
   private String hexStringToString(String s) {
       String tempStr = "0";
       if(s.length() > 0){
           StringBuffer mSb = new StringBuffer();
           byte [] bytes = new BigInteger(s,16).toByteArray();
           for (int i = 0; i < bytes.length; i++) {
               mSb.append((char)bytes[i]);
           }
           tempStr = mSb.toString();
       }
       return tempStr;
   }

}
