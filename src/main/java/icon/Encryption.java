package icon;

public class Encryption {
	public static String encrypt(String data, long key, long LSFR) {
		String encrypt="";
		char i,ch;
		long a;
		for(int j = 0; j < data.length(); j++) {
		    ch = data.charAt(j); // ch is the status of the 8 bits in each character of the password
		    for (i=0; i < 8; i++) {
		        a = LSFR & key;
		        a ^= a >> 1;
		        a ^= a >> 2;
		        a ^= a >> 4;
		        a ^= a >> 8;
		        a ^= a >> 16;
		        a &= 1;
		        LSFR = (LSFR << 1) | a;
		    }
		    i = (char) (LSFR & 0xFF);
		    i ^= ch;
		    encrypt += i; // append the encrypted character to the result string
		}
		return encrypt;
	}

	// Static method that packs each pair of nibble characters produced by convert back into one character
	public static String revert(String revert) {
		char[] s = new char[revert.length()/2];
	    for(int i=0;i< revert.length();i+=2){
	        s[i/2]=(char) ((revert.charAt(i) & 0xF)<<4 | (revert.charAt(i+1) & 0xF));
	    }
		return new String(s);
	}
	
	// Static method that splits each character into two characters holding its upper and lower nibble (offset by 0x30)
		public static String convert(String convert) {
			String s = "";
			for(int i=0; i<convert.length(); i++) {
				char c =  convert.charAt(i);
				char uc =  (char)(((c&0xF0)>>4)|0x30);
				char lc =  (char)((c&0x0F)|0x30);
				s+=uc;
				s+=lc;
			}
			return s;
		}
}
