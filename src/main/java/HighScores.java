import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Internal container class for 10 scores
 */
public class HighScores {
	
	class Score{
		public String name;
		public int score;
	}

	/**
	 * Starts as ten "none" entries at 0, so only a positive score counts as a high score.
	 */
	public HighScores(){
		playerName = "player";
		//filling scores with "empty" values
		for (int i=0;i<10; i++){
			scores[i] = new Score();
			scores[i].name = "none";
			scores[i].score = 0;
		}
	}
	
	public Score [] scores = new Score[10];
	public String playerName;
	
	/**
	 * Writes int into bytes at specified position
	 * @param value
	 * @param bytes
	 * @param offset
	 */
	public void writeInt(int value, byte bytes[], int offset){
		bytes[3+offset] = (byte) (value & 0xff);
		bytes[2+offset] = (byte) ((value >>8)  &0xff) ;
		bytes[1+offset] = (byte) ((value >>16) & 0xff);
		bytes[0+offset] = (byte) ((value >>24) & 0xff);
	} //writeInt()
	
	/**
	 * Reads int value from bytes at specified position
	 * @param bytes
	 * @param offset
	 * @return
	 */
	public int readInt(byte bytes[], int offset){
		// Each byte is taken as 0 to 255 and combined big-endian, e.g. 0, 0, 1, 44 gives 300. The
		// top byte shifted by 24 restores the sign, so negatives written by writeInt read back
		// intact.
		int result = 0;		
		
		int b3, b2, b1, b0;
		
		//converting "byte" to "unsigned byte"
		if (bytes[3+offset]>=0) b3 = bytes[3+offset]; else b3 = 128 +(bytes[3+offset] & 0x7f);
		if (bytes[2+offset]>=0) b2 = bytes[2+offset]; else b2 = 128 +(bytes[2+offset] & 0x7f);
		if (bytes[1+offset]>=0) b1 = bytes[1+offset]; else b1 = 128 +(bytes[1+offset] & 0x7f);
		if (bytes[0+offset]>=0) b0 = bytes[0+offset]; else b0 = 128 +(bytes[0+offset] & 0x7f);
				
		
		result += b3;
		b2 = b2 << 8;
		result += b2; 
		b1 = b1 << 16;
		result += b1; 
		b0 = b0 << 24;
		result += b0; 
				
		return result;
	} //readInt()

	/**
	 * Checks, if newScore is high score or not
	 * @param newScore
	 * @return
	 */
	public boolean isHighScore(int newScore){
	
		// Strict comparison: a score equal to the lowest entry does not qualify.
		for (int i=0; i < 10; i++){
			if (scores[i].score < newScore) return true;
		}
		
		return false;
	} //isHighScore()
	
	/**
	 * Loads scores from device RecordStore
	 */
	public void load() {
		RecordStore rs = null;
		try {
	      rs = RecordStore.openRecordStore("score3", true /* createIfNecessary */);
	      
	      RecordEnumeration re = rs.enumerateRecords(null, null, false); 
	      int count = re.numRecords();
	      
	      if (count!= 11) {
	    	  re.destroy();
	    	  rs.closeRecordStore();
	    	  return;
	      }	      

	      while(re.hasNextElement()){
	    	  byte [] record = re.nextRecord();
	    	  
	    	  //player name record
	    	  if (record[0] == 0) {
	    		  byte [] buf = new byte[record.length-5];
	    		  System.arraycopy(record,5, buf, 0, buf.length);
	    		  playerName = new String(toChars(buf));
	    		  
	    		  continue;
	    	  }
	    	  
	    	  if (record[0] > 0 && record[0] <= 10){
	    		  scores[record[0]-1].score = readInt(record,1);
	    		  
	    		  byte [] buf = new byte[record.length-5];
	    		  System.arraycopy(record,5, buf, 0, buf.length);
	    		  scores[record[0]-1].name = new String(toChars(buf));
	    	  }	      	  
	      }
	      
	      re.destroy();
	      rs.closeRecordStore();
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	try {
	    		if (rs != null) rs.closeRecordStore();
	    	} catch (Exception e) {}
	    }
	} //load()
	
	
	/**
	 * Converts char array to byte array
	 * @param buf
	 * @return
	 */
	public byte [] toBytes(char [] buf){
		// Two bytes per char, high byte first, e.g. 'A' becomes 0x00, 0x41.
		byte [] res = new byte [buf.length * 2];
		
		for (int i=0; i<buf.length; i++){
			res[2*i] = (byte)((buf[i] >> 8) & 0xff);
			res[2*i+1] = (byte)(buf[i] & 0xff);				
		}

		return res;
	} //toBytes()
	
	/**
	 * Converts byte array to char array
	 * @param buf
	 * @return
	 */
	public char [] toChars(byte [] buf){
		// An odd trailing byte is dropped.
		char [] res = new char [buf.length/2];
		
		for (int i=0; i<res.length;i++){
			// The high byte sign-extends, but the cast to char keeps only the low 16 bits.
			res[i] = (char) ((buf[2*i]<<8) | (buf[2*i+1]& 0xff));			
		}

		return res;
	}


	/**
	 * Saves all scores into RecordStore
	 */
	public void save() {
		RecordStore rs = null;
	    try{
	        rs = RecordStore.openRecordStore("score3", true /* createIfNecessary */);
	        
	        //clear old
	        RecordEnumeration re = rs.enumerateRecords(null, null, false); 
	    	if (re.numRecords() > 0){
	    		while (re.hasNextElement()){
	    			rs.deleteRecord(re.nextRecordId());
	    		}
	    	}
	    	re.destroy();
	    	
	    	//save player name
	    	byte [] buf = toBytes(playerName.toCharArray());
	    	byte newRec [] =  new byte [buf.length + 5];
	    	newRec[0] = 0;
	    	System.arraycopy(buf, 0, newRec, 5, buf.length);
	    	rs.addRecord(newRec,0,newRec.length);
	    	
	        //write new
	        for (int i=0; i < 10; i++){
	        	
	        	byte [] name = toBytes(scores[i].name.toCharArray());
	        	
	        	newRec =  new byte [name.length+5];
	        	newRec[0] = (byte)(i+1);
	        	
	        	writeInt(scores[i].score, newRec, 1);	        	
	        	
	        	System.arraycopy(name, 0, newRec, 5, name.length);	        		        		        		        	
	        		        		        	
	        	rs.addRecord(newRec, 0, newRec.length);
	        }
	        	  	        	        
	        rs.closeRecordStore();	      
	      } catch (Exception ex) {
	    	  ex.printStackTrace();
	    	  try {
	    		  if (rs != null) rs.closeRecordStore();
	    	  } catch (Exception e) {}
	      }
	} //save()

	/**
	 * Adds new player to high scores table
	 * @param playerName
	 * @param playerScore
	 */
	public void addScore(String playerName, int playerScore){
		
		//10 means the score did not get into the table
		int cut = 10, cutScore=0;
		
		String cutPlayerName = new String();
		
		for (int i=0; i < 10;i++){
			if (playerScore >= scores[i].score){
				cutPlayerName = scores[i].name;
				cutScore = scores[i].score;
				
				scores[i].name = playerName;
				scores[i].score = playerScore;
				cut = i;
				break;
			}
		}
		
		// Runs bottom-up so each entry is copied before it is overwritten. Slot cut+1 takes the
		// saved entry because scores[cut] already holds the new one.
		for (int i=9; i > cut; i--){
			if (i==(cut+1)){
				scores[i].name = cutPlayerName;
				scores[i].score = cutScore;
			} else {
				scores[i].name = scores[i-1].name;
				scores[i].score = scores[i-1].score;
			}
		}
	} //addScore()
}
