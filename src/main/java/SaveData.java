/*
 * Keeps small integers and byte arrays in a MIDP RecordStore named by appname. Each slot, byte and
 * short method opens the store into the static store field, reads or writes one record id and, on
 * the normal path, closes it again; writeString and readString only use that field, so they run
 * between an open and a close. Integers are stored as writeUTF decimal strings and written with
 * setRecord, which replaces an existing record and cannot create one. Readers return -1 when the
 * store is empty or the value can't be read or parsed, and writers drop errors silently.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData
{
	/**
	 * Shared by every method: each call that opens a store assigns it here, so calls from
	 * different threads must not overlap.
	 */
	static RecordStore store;

	public static int readSlot1(String appname)
	{
		try
		{
			store = RecordStore.openRecordStore(appname, true);


			// Checks only that the store is non-empty, not that record 1 exists; a missing record
			// makes readString return "" and parseInt throw, giving -1.
			if (store.getNumRecords() > 0)
			{
				String value = readString(1);
				// Closed before parsing, so a bad value still leaves the store closed when the
				// exception is caught.
				store.closeRecordStore();
				return Integer.parseInt(value);
			}

			store.closeRecordStore();
			return -1;
		}
		catch (Exception e)
		{
			return -1;
		}
	}


	public static void saveSlot3IfHigher(String appname, int score)
	{
		try
		{
			store = RecordStore.openRecordStore(appname, true);

         // If slot 3 can't be read, parseInt("") throws and the catch closes the store without
         // writing, so a score is only saved over an existing number. E.g. stored 120: 150 is
         // written, 100 is not.
         int highScore = Integer.parseInt(readString(3));
			if(score > highScore)
				writeString(String.valueOf(score), 3, false);


			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// Nested try because closing can throw as well.
			try { store.closeRecordStore(); } catch (Exception closeError) {}
		}
	}





	public static int readSlot3(String appname)
	{
		try
		{
			store = RecordStore.openRecordStore(appname, true);


			// >= 1 is the same test as > 0 in the other readers.
			if (store.getNumRecords() >= 1)
			{
				String highScore = readString(3);
				store.closeRecordStore();
				return Integer.parseInt(highScore);
			}

			store.closeRecordStore();
			return -1;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public static void writeSlot4(String appname, int value)
	{
		try
		{
			store = RecordStore.openRecordStore(appname, true);

			// setRecord replaces record 4, so it must already exist; writeString swallows the
			// failure and the store is still closed.
			writeString(String.valueOf(value), 4, false);



			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	public static int readSlot4(String appname) {
	    try
	    {
	        store = RecordStore.openRecordStore(appname, true);

	        int records = store.getNumRecords();
	        if (records > 0)
	        {
	            String value = readString(4);
	            store.closeRecordStore();
	            return Integer.parseInt(value);
	        }
	        else
	        {
	            store.closeRecordStore();
	            return -1;
	        }
	    } catch (Exception e)
	    {
	        return -1;
	    }
	}



    /**
     * Writes three separate records; since writeString swallows errors, one failing does not stop
     * the others.
     */
    public static void writeSlots5to7(String appname, int data5, int data6, int data7) {
        try
        {
            store = RecordStore.openRecordStore(appname, true);

            writeString(String.valueOf(data5), 5, false);
            writeString(String.valueOf(data6), 6, false);
            writeString(String.valueOf(data7), 7, false);

            store.closeRecordStore();
        } catch (Exception e)
        {
        }
    }



 	/**
 	 * Reads record 5 as written by writeSlots5to7.
 	 */
 	public static int readSlot5(String appname)
 	{
 		try
 		{
 			store = RecordStore.openRecordStore(appname, true);

 			if (store.getNumRecords() > 0)
 			{
 				String value = readString(5);
 				store.closeRecordStore();
 				return Integer.parseInt(value);
 			}
 			store.closeRecordStore();
 			return -1;
 		}
 		catch (Exception e)
 		{
 			return -1;
 		}
 	}

    public static void writeSlot20(String appname, int value) {
        try
        {
            store = RecordStore.openRecordStore(appname, true);

            writeString(String.valueOf(value), 20, false);
            store.closeRecordStore();
        } catch (Exception e)
        {
        }
    }



       public static void writeSlot21(String appname, int value)
  	  {
  		try
                 {
  			store = RecordStore.openRecordStore(appname, true);


  			writeString(String.valueOf(value), 21, false);



  			store.closeRecordStore();
  		}
                catch (Exception e)
  		{
  		}
  	  }


  	public static int readSlot21(String appname)
     	{
     		try
     		{
     			store = RecordStore.openRecordStore(appname, true);


     			if (store.getNumRecords() >= 1)
     			{
     				String value = readString(21);
     				store.closeRecordStore();
     				return Integer.parseInt(value);
     			}

     			store.closeRecordStore();
     			return -1;
     		}
                catch (Exception e)
     		{
     			return -1;
     		}
     	}



  	public static int readSlot20(String appname)
     	{
     		try
     		{
     			store = RecordStore.openRecordStore(appname, true);


     			if (store.getNumRecords() >= 1)
     			{
     				String value = readString(20);
     				store.closeRecordStore();
     				return Integer.parseInt(value);
     			}

     			store.closeRecordStore();
     			return -1;
     		}
                catch (Exception e)
     		{
     			return -1;
     		}
     	}

 	public static int readSlot6(String appname)
 	{
 		try
 		{
 			store = RecordStore.openRecordStore(appname, true);

 			if (store.getNumRecords() > 0)
 			{
 				String value = readString(6);
 				store.closeRecordStore();
 				return Integer.parseInt(value);
 			}
 			store.closeRecordStore();
 			return -1;
 		}
 		catch (Exception e)
 		{
 			return -1;
 		}
 	}

 	public static int readSlot7(String appname)
 	{
 		try
 		{
 			store = RecordStore.openRecordStore(appname, true);

 			if (store.getNumRecords() > 0)
 			{
 				String value = readString(7);
 				store.closeRecordStore();
 				return Integer.parseInt(value);
 			}
 			store.closeRecordStore();
 			return -1;
 		}
 		catch (Exception e)
 		{
 			return -1;
 		}
 	}


	/**
	 * Needs store already open. value is written with writeUTF, a two-byte length followed by the
	 * characters, so "42" becomes 4 bytes. With useAdd the record is appended at the next free id
	 * and rsIndex is not consulted. Otherwise record rsIndex is replaced and must already exist,
	 * or RecordStore throws and nothing is written.
	 */
	public static void writeString(String value, int rsIndex, boolean useAdd)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream out2 = new DataOutputStream(out);
			out2.writeUTF(value);
			out2.flush();
			byte[] info = out.toByteArray();
			if (useAdd)
			{
				store.addRecord(info, 0, info.length);
			}
			else
			{
				store.setRecord(rsIndex, info, 0, info.length);
			}
			out2.flush();
			out2.close();
			out.close();
		}

		catch (Exception e)
		{
		}
	}
	private static String readString(int rsIndex)
	{

		// Returned as is on any failure, including a missing record; callers' parseInt then
		// throws.
		String s = "";

		try
		{

			byte[] info = store.getRecord(rsIndex);
			ByteArrayInputStream in = new ByteArrayInputStream(info);
			DataInputStream in2 = new DataInputStream(in);

			// Reads the two-byte length and then that many bytes of modified UTF-8, the format
			// writeUTF wrote.
			s = in2.readUTF();


			in2.close();
			in.close();

		}
		catch (Exception e)
		{

		}

		return s;


	}



	/**
	 * Stores data as given, with no length prefix; with useAdd the record goes to the next free id
	 * and rsIndex is ignored.
	 */
	public static void writeBytes(byte[] data, String appname, int rsIndex, boolean useAdd)
	{
		try
		{
			store = RecordStore.openRecordStore(appname, true);
			if (useAdd)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(rsIndex, data, 0, data.length);
			}

			store.closeRecordStore();
		}

		catch (Exception e)
		{
			try { store.closeRecordStore(); } catch (Exception closeError) {}
		}

	}
	public static byte[] readBytes(String appname, int rsIndex)
	{
		byte[] data = null;
		try
		{
			// Opened without create, so a missing store throws and the method returns null.
			store = RecordStore.openRecordStore(appname, false);
			data = store.getRecord(rsIndex);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			try { store.closeRecordStore(); } catch (Exception closeError) {}
		}
		// null whenever the store or record can't be read.
		return data;
	}


    public static void writeSlot8(String appname, int value)
    {
        try
        {
            store = RecordStore.openRecordStore(appname, true);
            // Same replace-only write as the other slot writers: record 8 must exist.
            writeString(String.valueOf(value), 8, false);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public static int readSlot8(String appname)
    {
        try
        {
            store = RecordStore.openRecordStore(appname, true);

            if (store.getNumRecords() >= 1)
            {
                String value = readString(8);
                store.closeRecordStore();
                return Integer.parseInt(value);
            }
            store.closeRecordStore();
            return -1;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

  public static void writeSlot18(String appname, int value)
      {
          try
          {
              store = RecordStore.openRecordStore(appname, true);
              writeString(String.valueOf(value), 18, false);
              store.closeRecordStore();
          }
           catch (Exception e)
          {
           }
       }

      public static int readSlot18(String appname)
     {
          try
          {
               store = RecordStore.openRecordStore(appname, true);

               if (store.getNumRecords() > 0)
               {
                   String value = readString(18);
                   store.closeRecordStore();
                   return Integer.parseInt(value);
               }
               store.closeRecordStore();
               return -1;
          }
          catch (Exception e)
          {
              return -1;
          }
       }
    public static void writeSlot19(String appname, int value)
    {
      try
            {
          store = RecordStore.openRecordStore(appname, true);
          writeString(String.valueOf(value), 19, false);
          store.closeRecordStore();
      }
       catch (Exception e)
      {
       }
    }


    public static int readSlot19(String appname)
   {
       try
       {
           store = RecordStore.openRecordStore(appname, true);

            if (store.getNumRecords() > 0)
            {
                String value = readString(19);
                store.closeRecordStore();
                return Integer.parseInt(value);
            }
           store.closeRecordStore();
           return -1;
        }
          catch (Exception e)
        {
            return -1;
        }
    }





   public static void writeShorts(String appname, short[] values, int offset, int rsID)
   {
       try{
           store = RecordStore.openRecordStore(appname, true);
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           DataOutputStream out2 = new DataOutputStream(out);
           // Writes only values[0..2], 2 bytes each big-endian, so a stored record is 6 bytes;
           // fewer than three entries throws before anything is stored.
           for (int i = 0; i < 3; i++)
               out2.writeShort(values[i]);
           byte[] info = out.toByteArray();
           // Replaces record rsID, which must already exist.
           store.setRecord(rsID,info,0,info.length);
           store.closeRecordStore();
       }catch(Exception e){
           try { store.closeRecordStore(); } catch (Exception closeError) {}
       }
   }

   public static short[] readShorts(String appname, int offset, int rsID)
   {
       // Returned as zeros if nothing can be read; a record shorter than 6 bytes keeps the entries
       // read before the end, e.g. 4 bytes fill values[0] and values[1] only.
       short[] values ={0,0,0};
       try{
           // Opened with create, unlike readBytes, so a missing store is created empty and
           // getRecord then throws.
           store = RecordStore.openRecordStore(appname, true);
           byte[] info = store.getRecord(rsID);
           ByteArrayInputStream in = new ByteArrayInputStream(info);
           DataInputStream in2 = new DataInputStream(in);
           for (int i = 0; i < 3; i++)
               values[i] = in2.readShort();
           in2.close();
           in.close();
           store.closeRecordStore();
       }catch(Exception e){
           try { store.closeRecordStore(); } catch (Exception closeError) {}
       }
       return values;
   }

}
