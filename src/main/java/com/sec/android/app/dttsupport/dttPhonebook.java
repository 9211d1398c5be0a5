/*
 * Connects the device contacts provider with a tab-separated text protocol. It packs raw contacts
 * into size-prefixed records, creates contacts from incoming field arrays, and reports counts of
 * contacts, groups, starred contacts and members per group. ReadPhonebook walks raw contacts from
 * an offset the caller gives, uses recordRows to find each contact's data row per kind, and stops
 * adding records once their summed sizes would pass MAX_TRANS_SIZE. ReadPhonebook and
 * ReadPhonebookGroup both finish by taking a CRC16 of the joined payload and putting its hex text
 * and a tab in front. WritePhonebook queues insert operations in mOperationList, and insertIntoDB
 * applies them as one batch and then empties the list.
 */
package com.sec.android.app.dttsupport;

import static android.content.ContentProviderOperation.newInsert;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.sec.android.app.dttsupport.util.CRC16;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no contact data between calls. The only state carried across calls is the pending
 * operation list, the last builder, the resolver and the static separator.
 */
public class dttPhonebook {
	private final String TAG = "dttPhonebook";
	
	/**
	 * Aggregated contacts table. It is used only for counts, so its totals can differ from the raw
	 * contacts that ReadPhonebook iterates when several raw contacts are joined into one contact.
	 */
	private static final Uri CONTENT_URI_CONTACTS = Uri.parse("content://com.android.contacts/contacts");
	/**
	 * Data table, where each field value of a raw contact is its own row tagged with a MIME type.
	 */
	private static final Uri CONTENT_URI_CONTACTS_READ = Uri.parse("content://com.android.contacts/data");
	/**
	 * Groups table, queried for the group count and the group titles and ids.
	 */
	private static final Uri CONTENT_URI_GROUPS = Uri.parse("content://com.android.contacts/groups");
	/**
	 * The kind of data row that each of a record's 17 row reads takes, in record order; phones and
	 * emails are told apart by their type too.
	 */
	private static final String[] RECORD_KINDS = { StructuredName.CONTENT_ITEM_TYPE,
		Phone.CONTENT_ITEM_TYPE + "/" + Phone.TYPE_MOBILE, Phone.CONTENT_ITEM_TYPE + "/" + Phone.TYPE_HOME,
		Phone.CONTENT_ITEM_TYPE + "/" + Phone.TYPE_WORK, Phone.CONTENT_ITEM_TYPE + "/" + Phone.TYPE_OTHER,
		Phone.CONTENT_ITEM_TYPE + "/" + Phone.TYPE_OTHER, Email.CONTENT_ITEM_TYPE + "/" + Email.TYPE_HOME,
		Email.CONTENT_ITEM_TYPE + "/" + Email.TYPE_WORK, Email.CONTENT_ITEM_TYPE + "/" + Email.TYPE_MOBILE,
		Email.CONTENT_ITEM_TYPE + "/" + Email.TYPE_OTHER, Im.CONTENT_ITEM_TYPE, GroupMembership.CONTENT_ITEM_TYPE,
		StructuredPostal.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE,
		Website.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE };
	
	/**
	 * Static, but assigned by the constructor to a single tab character (hex 09). Every record
	 * separator in the read methods depends on at least one instance having been built.
	 */
	private static String TAB;
	private final int MAX_TRANS_SIZE = 4000;	// 4000Byte
	private final int CONTACTS_DB_CNT = 19;
	/**
	 * Shared empty value set, passed to the raw contact insert so that the row gets only the
	 * provider's defaults.
	 */
	private static final ContentValues sEmptyContentValues = new ContentValues();
	
	/**
	 * Pending batch shared by WritePhonebook and insertIntoDB. Back references are computed from
	 * its size, so it must be empty or consistent when a write starts.
	 */
	private final ArrayList<ContentProviderOperation> mOperationList = new ArrayList<ContentProviderOperation>();
	/**
	 * Reused for each operation in turn. Each insert is built and added to the list before the
	 * field is overwritten.
	 */
	private ContentProviderOperation.Builder mBuilder;
	/**
	 * Resolver from the context. It is used for writes and for the group summary query, while the
	 * other reads use the resolver passed in.
	 */
	private ContentResolver mResolver;
	private Context mContext;

    private static int contact_id = 0;

	/**
	 * Takes the resolver from the context and sets the shared TAB separator that every record
	 * built later relies on.
	 */
	public dttPhonebook(Context context){
		mContext = context;
		mResolver = mContext.getContentResolver();
		TAB = hexStringToString("09");
	}
	
	/**
	 * Returns [crc hex, TAB, record count, record...], or ["21"] when read_sum is already past the
	 * last contact. The records from one call sum to at most MAX_TRANS_SIZE by the size field.
	 */
	public ArrayList<String> ReadPhonebook(ContentResolver contentResolver, int read_sum) {
		Log.e(TAG, "[ ***** ] ReadPhonebook() !!!!!");
		ArrayList<String> phonebookItem = new ArrayList<String>();
		// Decimal text of the number of records kept. It becomes the first payload element after
		// the CRC and the tab.
		String ReadNumberOfPhonebookItem = "";
		int item_count = 0;
		// Running total of the kept record sizes, compared with MAX_TRANS_SIZE. Separators before
		// each size field and the size digits themselves are not counted.
		int Rx_dataSize = 0;

		CRC16 crc16 = new CRC16();
		byte[] buff;
		int hc;
		String hexTemp = "";

		String Rx_data = null;
		String crcRxData = null;

		// Number of contacts already sent. This call starts at contact index start_num - 1 after
		// the relative move below.
		int start_num = read_sum;

		// One record a raw contact, in id order.
		Cursor contacts = contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, null, null, RawContacts._ID);
		// Cursor.move is relative to the start position before the first row, so read_sum n lands
		// on contact index n - 1.
		contacts.move(start_num);
		// An empty result, or a read_sum at or past the row count, leaves the cursor after the
		// last row and sends this call to the else branch, which returns only "21".
		if (!contacts.isAfterLast()) {
			// One pass per contact. The loop leaves only through the break, once a record no
			// longer fits or no contact is left.
			while (true) {
				if (contacts != null) {
					int Rx_dataSizeInt = 0;
					// The contact's own data rows, and the row of each kind that the record reads
					Cursor cursor = contentResolver.query(CONTENT_URI_CONTACTS_READ, null,
							Data.RAW_CONTACT_ID + " = ?", new String[] { contacts.getString(0) }, Data._ID);
					// Slot k holds the cursor position of RECORD_KINDS[k] for this contact. The
					// moves below consume the slots in order 0 to 16, so the read order must match
					// RECORD_KINDS.
					int[] kindRow = recordRows(cursor);
					int kind = 0;
					// Slot 0: the structured name row. Given and family names both come from this
					// row.
					cursor.moveToPosition(kindRow[kind++]);

					// -Get First Name
                	byte[] f_Name0;
                	String f_Name;
                	try {
                        // These column constants are aliases of the generic data columns. The
                        // value read depends on which row the cursor is on. A null column, or a
                        // kind that the contact lacks (position -1), makes the read throw, and the
                        // catch turns the field into "".
                        f_Name = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
                        f_Name0 = f_Name.getBytes();
                	} catch (Exception e) {
                    	e.printStackTrace();
                    	f_Name = "";
                    	f_Name0 = new byte[0];
                	}
					// Sizes are counted in bytes of the default charset, not in characters. A
					// two-byte character therefore adds 2.
					Rx_dataSizeInt += f_Name0.length;

					// -Get Second Name
                	byte[] s_Name0;
                	String s_Name;
                	try {
                        // Read from the same name row without moving the cursor, because the
                        // family name is a column of that row.
                        s_Name = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
                        s_Name0 = s_Name.getBytes();
                	} catch (Exception e) {
                    	e.printStackTrace();
                    	s_Name = "";
                    	s_Name0 = new byte[0];
                	}
					Rx_dataSizeInt += s_Name0.length;

					// Each field's row is the contact's row of that kind: name, five phones, four
					// emails, IM, group, postal, note, nickname, website, organization.
					cursor.moveToPosition(kindRow[kind++]);

					// -Get Mobile PhoneNumber
                	byte[] phone1_2Contact = null;
                	String MphoneNumber;
                	try {
                        // Slot 1: the contact's first phone row of mobile type.
                        MphoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        phone1_2Contact = MphoneNumber.getBytes();
                	} catch (Exception e) {
                    	e.printStackTrace();
                    	MphoneNumber = "";
                    	phone1_2Contact = new byte[0];
                	}
					Rx_dataSizeInt += phone1_2Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Home PhoneNumber
                	byte[] phone2_2Contact = null;
                	String HphoneNumber;
                	try {
                        HphoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        phone2_2Contact = HphoneNumber.getBytes();
                	} catch (Exception e) {
                    	e.printStackTrace();
                    	HphoneNumber = "";
                    	phone2_2Contact = new byte[0];
                	}
					Rx_dataSizeInt += phone2_2Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Work PhoneNumber
                	byte[] phone3_2Contact = null;
                	String WphoneNumber;
                	try {
                        WphoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        phone3_2Contact = WphoneNumber.getBytes();
                	} catch (Exception e) {
                    	e.printStackTrace();
                    	WphoneNumber = "";
                    	phone3_2Contact = new byte[0];
                	}
					Rx_dataSizeInt += phone3_2Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Other1 PhoneNumber
					byte[] phone4_2Contact = null;
					String O1phoneNumber;
					try {
	    				// Slot 4: the first phone row of type other.
	    				O1phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	    				phone4_2Contact = O1phoneNumber.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        O1phoneNumber = "";
                        phone4_2Contact = new byte[0];
                    }
					Rx_dataSizeInt += phone4_2Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Other2 PhoneNumber
					byte[] phone5_2Contact = null;
					String O2phoneNumber;
					try {
	    				// Slot 5: the second phone row of type other. With only one such row this
	    				// slot is -1 and the field is "".
	    				O2phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	    				phone5_2Contact = O2phoneNumber.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        O2phoneNumber = "";
                        phone5_2Contact = new byte[0];
                    }
					Rx_dataSizeInt += phone5_2Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Home Email
					byte[] email2Contact = null;
					String HEmail;
					try {
	    				// Slot 6: home email. Email.DATA is the address column of the email row.
	    				HEmail = cursor.getString(cursor.getColumnIndex(Email.DATA));
	    				email2Contact = HEmail.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        HEmail = "";
                        email2Contact = new byte[0];
                    }
					Rx_dataSizeInt += email2Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Work Email
					byte[] email3Contact = null;
					String WEmail;
					try {
	   	 				WEmail = cursor.getString(cursor.getColumnIndex(Email.DATA));
	    				email3Contact = WEmail.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        WEmail = "";
                        email3Contact = new byte[0];
                    }
					Rx_dataSizeInt += email3Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Mobile Email
					byte[] email4Contact = null;
					String MEmail;
					try {
	    				MEmail = cursor.getString(cursor.getColumnIndex(Email.DATA));
	    				email4Contact = MEmail.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        MEmail = "";
                        email4Contact = new byte[0];
                    }
					Rx_dataSizeInt += email4Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Other Email
					byte[] email5Contact = null;
					String OEmail;
					try {
	    				OEmail = cursor.getString(cursor.getColumnIndex(Email.DATA));
	    				email5Contact = OEmail.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        OEmail = "";
                        email5Contact = new byte[0];
                    }
					Rx_dataSizeInt += email5Contact.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Chat Google
					byte[] chatGoogle0 = null;
					String chatGoogle;
					try {
						// Slot 10: the contact's first IM row, whatever its protocol.
						chatGoogle = cursor.getString(cursor.getColumnIndex(Im.DATA));
						chatGoogle0 = chatGoogle.getBytes();
					} catch (Exception e) {
						e.printStackTrace();
						chatGoogle = "";
						chatGoogle0 = new byte[0];
					}
					Rx_dataSizeInt += chatGoogle0.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get GroupMembership
					byte[] g_Name0 = null;
					String g_Name;
					try {
						// Slot 11 is a group membership row. Organization.COMPANY is the same
						// generic data1 column that holds the membership's group row id, so this
						// field carries that id as text.
						g_Name = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
						g_Name0 = g_Name.getBytes();
					} catch (Exception e) {
						e.printStackTrace();
						g_Name = "";
						g_Name0 = new byte[0];
					}
					Rx_dataSizeInt += g_Name0.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Address
					byte[] address0 = null;
					String address;
					try {
	   	 				// Slot 12: all seven postal fields below come from this one postal row, so
	   	 				// the cursor is not moved between them.
	   	 				address = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
	    				address0 = address.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        address = "";
                        address0 = new byte[0];
                    }
					Rx_dataSizeInt += address0.length;

					// -Get Postal Office
					byte[] postalOfc0 = null;
					String postalOfc;
					try {
	    				postalOfc = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
	    				postalOfc0 = postalOfc.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        postalOfc = "";
                        postalOfc0 = new byte[0];
                    }
					Rx_dataSizeInt += postalOfc0.length;

					// -Get Neighborhood
					byte[] neighborhood0 = null;
					String neighborhood;
					try {
	    				neighborhood = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
	    				neighborhood0 = neighborhood.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        neighborhood = "";
                        neighborhood0 = new byte[0];
                    }
					Rx_dataSizeInt += neighborhood0.length;

					// -Get City
					byte[] postalCity0 = null;
					String postalCity;
					try {
	    					postalCity = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
	    					postalCity0 = postalCity.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        postalCity = "";
                        postalCity0 = new byte[0];
                    }
					Rx_dataSizeInt += postalCity0.length;

					// -Get State
					byte[] postalState0 = null;
					String postalState;
					try {
	    				postalState = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
	    				postalState0 = postalState.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        postalState = "";
                        postalState0 = new byte[0];
                    }
					Rx_dataSizeInt += postalState0.length;

					// -Get Zip Code
					byte[] postalZip0 = null;
					String postalZip;
					try {
	    				postalZip = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
	    				postalZip0 = postalZip.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        postalZip = "";
                        postalZip0 = new byte[0];
                    }
					Rx_dataSizeInt += postalZip0.length;

					// -Get Country
					byte[] postalCountry0 = null;
					String postalCountry;
					try {
	    				postalCountry = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
	    				postalCountry0 = postalCountry.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        postalCountry = "";
                        postalCountry0 = new byte[0];
                    }
					Rx_dataSizeInt += postalCountry0.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Note
					byte[] note0 = null;
					String note;
					try {
	    				// Slot 13: note row.
	    				note = cursor.getString(cursor.getColumnIndex(Note.NOTE));
	    				note0 = note.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        note = "";
                        note0 = new byte[0];
                    }
					Rx_dataSizeInt += note0.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Nick Name
					byte[] nickId0 = null;
					String nickId;
					try {
	    				// Slot 14: nickname row.
	    				nickId = cursor.getString(cursor.getColumnIndex(Nickname.DATA));
	    				nickId0 = nickId.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        nickId = "";
                        nickId0 = new byte[0];
                    }

					Rx_dataSizeInt += nickId0.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Web_Address
					byte[] webId0 = null;
					String webId;
					try {
	    				// Slot 15: website row.
	    				webId = cursor.getString(cursor.getColumnIndex(Website.URL));
	    				webId0 = webId.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        webId = "";
                        webId0 = new byte[0];
                    }
					Rx_dataSizeInt += webId0.length;

					cursor.moveToPosition(kindRow[kind++]);

					// -Get Company Name
					byte[] company0 = null;
					String company;
					try {
	    				// Slot 16: organization row. Company and job title share it, so title is
	    				// read without a move.
	    				company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
	    				company0 = company.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        company = "";
                        company0 = new byte[0];
                    }
					Rx_dataSizeInt += company0.length;

					// -Get jobTitle para
					byte[] jobtitleId0 = null;
					String jobtitleId;
					try {
	    				jobtitleId = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
	    				jobtitleId0 = jobtitleId.getBytes();
					} catch (Exception e) {
                        e.printStackTrace();
                        jobtitleId = "";
                        jobtitleId0 = new byte[0];
                    }
					Rx_dataSizeInt += jobtitleId0.length;
					// Adds one byte for each tab between the 25 fields of the record. For example,
					// field bytes of 30 give a size of 54.
					Rx_dataSizeInt = Rx_dataSizeInt + 24;
					// The size excludes the tab before it and its own digits. The reader only
					// learns it from this text.
					String itemSize = Integer.toString(Rx_dataSizeInt);

					Log.e(TAG, "[ ***** ] itemSizeInt = " + Rx_dataSizeInt + " !!!!!");

					// Record layout: tab, size, then 25 tab-separated fields. Empty fields still
					// keep their tab, so field positions stay fixed.
					final StringBuilder Rx_dataBuild = new StringBuilder(TAB);
					Rx_dataBuild.append(itemSize);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(f_Name);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(s_Name);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(MphoneNumber);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(HphoneNumber);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(WphoneNumber);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(O1phoneNumber);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(O2phoneNumber);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(HEmail);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(WEmail);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(MEmail);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(OEmail);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(chatGoogle);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(g_Name);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(address);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(postalOfc);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(neighborhood);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(postalCity);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(postalState);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(postalZip);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(postalCountry);
					Rx_dataBuild.append(TAB);
					// The output order is company, job title, note, nickname, website, which
					// differs from the read order of note, nickname, website, organization.
					Rx_dataBuild.append(company);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(jobtitleId);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(note);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(nickId);
					Rx_dataBuild.append(TAB);
					Rx_dataBuild.append(webId);
					Rx_data = Rx_dataBuild.toString();
					// Each contact's data cursor is closed here, before the size check, whether or
					// not the record is kept.
					cursor.close();

					Rx_dataSize += Rx_dataSizeInt;
					// Example with record sizes 1500, 1500 and 1200: totals 1500 and 3000 fit,
					// 4200 does not, so the third record is dropped and the count is 2. If the
					// first record alone exceeds 4000, the count is 0.
					if (MAX_TRANS_SIZE >= Rx_dataSize) {
						item_count++;
						phonebookItem.add(Rx_data);

						// moveToNext returns false past the last contact, which ends the loop
						// through the break below.
						if (contacts.moveToNext()) {
                    		continue;
                    	 }
                    }
                    // Reached both when a record did not fit and when no contact is left.
                    break;
                } else {
                    phonebookItem.add("21");
                    return phonebookItem;
                }
            }
			// Inserted at index 0, so the count comes before the records in the CRC input and in
			// the result.
			ReadNumberOfPhonebookItem = Integer.toString(item_count);
			phonebookItem.add(0, ReadNumberOfPhonebookItem);

			// Elements are joined with no separator. Each record begins with its own tab, so "2"
			// is followed directly by a tab.
			for (int i = 0; i < phonebookItem.size(); i++) {
	    		hexTemp = hexTemp + phonebookItem.get(i);
			}
			buff = hexTemp.getBytes();			
			// Masking keeps only the low 16 bits, so the value is non-negative whatever sign the
			// int has.
			hc = crc16.crc16CCITT(buff) & 0xffff;
			// Lowercase hex without leading zeros. For example, 0x0a3f becomes "a3f", so the CRC
			// text is 1 to 4 characters long.
			crcRxData = Integer.toString(hc, 16);

			// The CRC covers only the count and the records. After these two inserts the list
			// reads crc, tab, count, records.
			phonebookItem.add(0, TAB);
			phonebookItem.add(0, crcRxData);
			contacts.close();

		} else {
			// No record is read. The result carries no CRC or count, only "21".
			Log.e(TAG, "[ ***** ] Already read all Phonebook item !!!!!");
			phonebookItem.add("21");
			contacts.close();
		}
		return phonebookItem;
	}

	/**
	 * The position of the contact's row for each of RECORD_KINDS, or -1 where it has none. Rows
	 * are taken in cursor order, so the first of two other phones is other1.
	 */
	private int[] recordRows(Cursor rows) {
		// One slot per entry of RECORD_KINDS, all starting at -1 so that a kind the contact lacks
		// stays absent.
		int[] position = new int[RECORD_KINDS.length];
		Arrays.fill(position, -1);
		while (rows.moveToNext()) {
			String kind = rows.getString(rows.getColumnIndex(Data.MIMETYPE));
			// The Phone.TYPE column is read for every row, whatever its kind, because phone and
			// email types share that generic column. A mobile phone row becomes the phone MIME
			// type followed by "/2".
			String kindAndType = kind + "/" + rows.getString(rows.getColumnIndex(Phone.TYPE));
			for (int k = 0; k < RECORD_KINDS.length; k++) {
				// A row fills the first free slot it matches, and then the search stops. A second
				// other phone falls into slot 5 because slot 4 is taken, and a third is dropped,
				// as is a second mobile.
				if (position[k] < 0 && (RECORD_KINDS[k].equals(kind) || RECORD_KINDS[k].equals(kindAndType))) {
					position[k] = rows.getPosition();
					break;
				}
			}
		}
		return position;
	}
	
	/**
	 * Builds one new contact from data and returns 1 if the batch applied, 0 if not. data needs at
	 * least 30 entries; fewer throws ArrayIndexOutOfBoundsException before anything is queued.
	 */
	public int WritePhonebook(int num_item, final String[] data) {
		Log.e(TAG, "[ ***** ] WritePhonebook() !!!!!");

		// Fixed positions: names at 0 and 1, phones at odd indices 3 to 11, emails at 12 to 15,
		// then IM, group, seven postal parts, company, title, note, nickname and website up to
		// index 29.
		String Tx_firstName = data[0]; // firstName
		String Tx_lastName = data[1]; // lastName
		String Tx_para1 = data[2]; // para1
		String Tx_mobilePhone = data[3]; // mobilePhone
		String Tx_para2 = data[4]; // para2
		String Tx_homePhone = data[5]; // homePhone
		String Tx_para3 = data[6]; // para3
		String Tx_workPhone = data[7]; // workPhone
		String Tx_para4 = data[8]; // para4
		String Tx_other1Phone = data[9]; // other1Phone
		String Tx_para5 = data[10]; // para5
		String Tx_other2Phone = data[11]; // other2Phone
		String Tx_homeEmail = data[12]; // homeEmail
		String Tx_workEmail = data[13]; // workEmail
		String Tx_mobileEmail = data[14]; // mobileEmail
		String Tx_otherEmail = data[15]; // otherEmail
		String Tx_chatGoogle = data[16]; // chatGoogle
		String Tx_group = data[17]; // group
		String Tx_address = data[18]; // address
		String Tx_postalOfc = data[19]; // postalOfc
		String Tx_neighborhood = data[20]; // neighborhood
		String Tx_postalCity = data[21]; // postalCity
		String Tx_postalState = data[22]; // postalState
		String Tx_postalZip = data[23]; // postalZip
		String Tx_postalCountry = data[24]; // postalCountry
		String Tx_company = data[25]; // company
		String Tx_jobtitleId = data[26]; // jobtitleId
		String Tx_note = data[27]; // note
		String Tx_nickId = data[28]; // nickId
		String Tx_webId = data[29]; // webId
		// Kept empty, so the raw contact insert takes the empty-values branch below.
		String Tx_customRingTone = "";
		
        // The back reference points at the RawContacts insert below, the first operation of this
        // write.
        int backReferenceIndex = mOperationList.size();

		// RawContact.CONTENT_URI
        mBuilder = newInsert(RawContacts.CONTENT_URI);
        // if ring_tone is different than basic, use it for a custom option
        if (!Tx_customRingTone.equals("")) {
        	mBuilder.withValue(RawContacts.CUSTOM_RINGTONE, "content://media/internal/audio/media/" + Tx_customRingTone);
        } else {
        	mBuilder.withValues(sEmptyContentValues);
        }
        // This must be the first operation of the write. Every data row below refers back to its
        // result for the new raw contact id.
        mOperationList.add(mBuilder.build());

        // firstName & lastName
		mBuilder = newInsert(Data.CONTENT_URI);
		// At apply time this column takes the id produced by the operation at backReferenceIndex,
		// which links the row to the new raw contact.
		mBuilder.withValueBackReference(StructuredName.RAW_CONTACT_ID, backReferenceIndex);
		mBuilder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		mBuilder.withValue(StructuredName.GIVEN_NAME, Tx_firstName);
		mBuilder.withValue(StructuredName.FAMILY_NAME, Tx_lastName);
		// The names are joined with no space, so "Ann" and "Lee" become "AnnLee".
		mBuilder.withValue(StructuredName.DISPLAY_NAME, Tx_firstName + Tx_lastName);
		mOperationList.add(mBuilder.build());

		// mobilePhone
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Phone.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
        mBuilder.withValue(Phone.NUMBER, Tx_mobilePhone);
        // Only the mobile number is marked primary.
        mBuilder.withValue(Data.IS_PRIMARY, 1);
        mOperationList.add(mBuilder.build());

        // homePhone
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Phone.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Phone.TYPE, Phone.TYPE_HOME);
        mBuilder.withValue(Phone.NUMBER, Tx_homePhone);
        mOperationList.add(mBuilder.build());

        // workPhone
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Phone.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Phone.TYPE, Phone.TYPE_WORK);
        mBuilder.withValue(Phone.NUMBER, Tx_workPhone);
        mOperationList.add(mBuilder.build());

        // other1_Phone
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Phone.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
        mBuilder.withValue(Phone.NUMBER, Tx_other1Phone);
        mOperationList.add(mBuilder.build());

        // other2_Phone
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Phone.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        // Both other phones use the same type. On read they are told apart only by their row
        // order, through recordRows.
        mBuilder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
        mBuilder.withValue(Phone.NUMBER, Tx_other2Phone);
        mOperationList.add(mBuilder.build());

        // homeEmail
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Email.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Email.TYPE, Email.TYPE_HOME);
        mBuilder.withValue(Email.DATA, Tx_homeEmail);
        mOperationList.add(mBuilder.build());

        // workEmail
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Email.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Email.TYPE, Email.TYPE_WORK);
        mBuilder.withValue(Email.DATA, Tx_workEmail);
        mOperationList.add(mBuilder.build());

        // mobileEmail
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Email.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Email.TYPE, Email.TYPE_MOBILE);
        mBuilder.withValue(Email.DATA, Tx_mobileEmail);
        mOperationList.add(mBuilder.build());

        // otherEmail
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Email.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Email.TYPE, Email.TYPE_OTHER);
        mBuilder.withValue(Email.DATA, Tx_otherEmail);
        mOperationList.add(mBuilder.build());

        // Chat Google
		mBuilder = newInsert(Data.CONTENT_URI);
		mBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,backReferenceIndex);
		mBuilder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
		mBuilder.withValue(Im.TYPE, Im.TYPE_HOME);
		// The IM row is stored under the Google Talk protocol with home type.
		mBuilder.withValue(Im.PROTOCOL, Im.PROTOCOL_GOOGLE_TALK);
		mBuilder.withValue(Im.DATA, Tx_chatGoogle);
		mOperationList.add(mBuilder.build());

		// group
        if (!Tx_group.equals("")) {
        	mBuilder = newInsert(ContactsContract.Data.CONTENT_URI);
        	mBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReferenceIndex);
        	mBuilder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        	// The group field must be a decimal group row id. A non-numeric string makes parseInt
        	// throw NumberFormatException, and the batch below is then not applied.
        	mBuilder.withValue(GroupMembership.GROUP_ROW_ID, Integer.parseInt(Tx_group));
        	mOperationList.add(mBuilder.build());
        }

        // address, postalOfc, neighborhood, city, country, region, postcode
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        // The postal row is stored with home type and carries all seven address parts in one row.
        mBuilder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        mBuilder.withValue(StructuredPostal.STREET, Tx_address);
        mBuilder.withValue(StructuredPostal.POBOX, Tx_postalOfc);
        mBuilder.withValue(StructuredPostal.NEIGHBORHOOD, Tx_neighborhood);
        mBuilder.withValue(StructuredPostal.CITY, Tx_postalCity);
        mBuilder.withValue(StructuredPostal.REGION, Tx_postalState);
        mBuilder.withValue(StructuredPostal.POSTCODE, Tx_postalZip);
        mBuilder.withValue(StructuredPostal.COUNTRY, Tx_postalCountry);
        mOperationList.add(mBuilder.build());

        // note
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Note.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Note.NOTE, Tx_note);
        mOperationList.add(mBuilder.build());

        // nickId
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Nickname.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
        // Nickname.NAME is the same column that the read side takes through Nickname.DATA.
        mBuilder.withValue(Nickname.NAME, Tx_nickId);
        mOperationList.add(mBuilder.build());

        // webId
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Website.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Website.URL, Tx_webId);
        mOperationList.add(mBuilder.build());

        // companyName & jobTitleName
        mBuilder = newInsert(Data.CONTENT_URI);
        mBuilder.withValueBackReference(Organization.RAW_CONTACT_ID, backReferenceIndex);
        mBuilder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        mBuilder.withValue(Organization.COMPANY, Tx_company);
        mBuilder.withValue(Organization.TITLE, Tx_jobtitleId);
        mOperationList.add(mBuilder.build());

		// The authority of the contacts provider, matching the content URIs above.
		return insertIntoDB("com.android.contacts") ? 1 : 0;
	}

	/**
	 * Applies the operations and clears the list, whether or not the batch succeeded; returns
	 * whether it did.
	 */
	private boolean insertIntoDB(String authority) {

		try {
			// The operations run in one batch, so back references resolve within this list. A
			// failure reports no partial result here.
			mResolver.applyBatch(authority, mOperationList);
			return true;
		} catch (RemoteException e) {
			Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
		} catch (OperationApplicationException e) {
			Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
		} finally {
			// Runs on success, on the caught failures and on any other exception, so the next
			// write always starts its back references from an empty list.
			mOperationList.clear();
		}
		return false;
	}

	/**
	 * Returns three counts in one array. The contacts and groups queries are both closed before
	 * returning.
	 */
	public int[] getNumberOfPhonebook(ContentResolver contentResolver) {

		Log.e(TAG, "[ ***** ] getNumberOfPhonebook() !!!!!");

		// Slot 0 holds aggregated contacts, slot 1 groups, slot 2 starred contacts.
		int[] result_count = { 0, 0, 0 };

		// The aggregated contacts table, not the raw contacts that ReadPhonebook iterates.
		Cursor cursor = contentResolver.query(CONTENT_URI_CONTACTS, null, null, null, null);
		Cursor cursor_group = contentResolver.query(CONTENT_URI_GROUPS, null, null, null, null);
		result_count[0] = cursor.getCount();
		result_count[1] = cursor_group.getCount();
		// Positions the cursor on row 0 so that the loop below reads each of the getCount rows
		// once. With no rows the loop does not run.
		cursor.moveToFirst();

		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				// A starred value of 1 counts the contact toward slot 2.
				if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1) {
					result_count[2]++;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		cursor_group.close();
		return result_count;
	}

	/**
	 * Returns crc, tab, group count, then one string with a record for each group followed by a
	 * "Not Assigned" record holding the contacts left over.
	 */
	public ArrayList<String> ReadPhonebookGroup(ContentResolver contentResolver) {
		String Rx_data = "";
		final ArrayList<String> phoneGroupItem = new ArrayList<String>();
		// Fixed size of 100, so these arrays fit at most 99 group rows; the slot after the last
		// group holds "Not Assigned".
		final String[] groupTitle = new String[100];
		final long[] groupId = new long[100];
		final int[] groupItemCount = new int[100];
		int itemCount = 0;
		CRC16 crc16 = new CRC16();

		byte[] buff;
		int hc;
		String crcRxData = ""; // crc16 return value
		String hexTemp = "";

		Cursor cursorGroup = contentResolver.query(CONTENT_URI_GROUPS, null, null, null, null);
		// With no group rows the loop is skipped.
		cursorGroup.moveToFirst();
		// With no group rows the loop is skipped and itemCount stays 0, leaving only the "Not
		// Assigned" entry.
		while (cursorGroup.getCount() > 0) {
			if (cursorGroup != null) {
				// Title and id are stored at the same index so that the member count found later
				// lines up with its title.
				groupTitle[itemCount] = cursorGroup.getString(cursorGroup.getColumnIndex(Groups.TITLE));
				groupId[itemCount] = cursorGroup.getLong(cursorGroup.getColumnIndex(Groups._ID));
				itemCount += 1;
			}
			if (!cursorGroup.moveToNext())
				break;
		}
		cursorGroup.close();

		// "Not Assigned" 항목 추가
		groupTitle[itemCount] = "Not Assigned";

		// Total of the member counts across groups. A contact in two groups is counted in both.
		int sum = 0;

		// Runs one summary query for each group, filtered by its id.
		for (int i = 0; i < itemCount; i++) {
			long tempId = groupId[i];
			// summ_count is the member count column of the summary URI.
			Cursor cursor1 = mResolver.query(
					Groups.CONTENT_SUMMARY_URI, new String[] { "summ_count" },
					"_id = " + tempId, null, null);
			// If the summary has no row for the id, the group's count stays at the array default
			// of 0.
			if (cursor1.moveToFirst()) {
				groupItemCount[i] = cursor1.getInt(0);
				sum += groupItemCount[i];
			}
			cursor1.close();
		}

		Cursor cursor = contentResolver.query(CONTENT_URI_CONTACTS, null, null, null, null);
		int contactCount = cursor.getCount();
		cursor.close();
		// Contacts not covered by the group sums. For example, 10 contacts with groups of 4 and 3
		// members leave 3 "Not Assigned".
		groupItemCount[itemCount] = (contactCount - sum);

		// The groups, then "Not Assigned"
		String groupCount = Integer.toString(itemCount + 1);
		// Runs through itemCount inclusive, so the "Not Assigned" slot is emitted last.
		for (int i = 0; i <= itemCount; i++) {
			String Rx_tmp = groupTitle[i] + TAB
					+ Integer.toString(groupItemCount[i]);
			// Length in characters of the title, tab and count, not in bytes. "Family" with 3
			// members gives "Family\t3", a length of 8.
			String Rx_dataSize = Integer.toString(Rx_tmp.length());
			// Each group adds tab, length, tab, title, tab, count, for example "\t8\tFamily\t3".
			Rx_data = Rx_data + TAB + Rx_dataSize + TAB + Rx_tmp;
		}

		// The CRC input is the group count followed directly by the joined records.
		phoneGroupItem.add(groupCount);
		phoneGroupItem.add(Rx_data);

		for (int i = 0; i < phoneGroupItem.size(); i++) {
			hexTemp = hexTemp + phoneGroupItem.get(i);
		}
		// get crc16
		buff = hexTemp.getBytes();
		// The same CRC step as ReadPhonebook: low 16 bits, then unpadded lowercase hex.
		hc = crc16.crc16CCITT(buff) & 0xffff;
		crcRxData = Integer.toString(hc, 16);

		// Putting the CRC first gives the final order crc, tab, group count, records.
		phoneGroupItem.add(0, TAB);
		phoneGroupItem.add(0, crcRxData);

		return phoneGroupItem;
	}

	/**
	 * Turns hex digits into a string with one char per byte of the number's big-endian form. The
	 * constructor uses it to turn "09" into a tab.
	 */
	private String hexStringToString(String s) {
		String returnStr = null;
		String result = "0";

		if (s.length() > 0) {
			StringBuffer mSb = new StringBuffer();
			// Parses the digits as one non-negative number. "09" gives 9, whose byte array is the
			// single byte 0x09.
			final BigInteger mByteArray = new BigInteger(s, 16);
			final byte[] mArray = mByteArray.toByteArray();
			for (int i = 0; i < mArray.length; i++) {
				// Each byte is cast to char directly. For a value with the top bit set, such as
				// "ff", toByteArray adds a leading zero byte and the cast gives char 0 followed by
				// char 0xffff.
				mSb.append((char) mArray[i]);
			}
			returnStr = mSb.toString();
		} else {
			// Empty input skips parsing and returns the one-character string "0".
			return result;
		}
		return returnStr;
	}
}
