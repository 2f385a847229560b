/*
 * Reads a license file from a given folder and recovers seven license terms from its single
 * encrypted line, checks those terms against the running machine, and can write a license key back
 * to the same file. fnLoadPropertiesFile reads the first line, Base64-decodes it, DES-decrypts it
 * and splits the quoted, comma-separated text into the CPU count, IP list, expiry date, issue
 * date, license number, customer and project fields. fnCheck tests processor count, local
 * addresses and today's date against those fields, so it must run after a successful load.
 * fnLoadLicenseKey returns the raw first line, and fnSavePropertiesFile overwrites the file with
 * whatever key was set. The loads and the save lock on one shared static string object.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.Base64Coder;
import Zalrino.DataServer.ETC.LogWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/********************************************************
 *	LicenseProperties.java
 *       
 *	설명 : 지정된 폴더에 있는 License.properties 파일을
 *		 읽어와 변수에 설정해주거나 반대로 License.properties파일에 
 *		 저장하여준다.
 *
 ********************************************************/

public class LicenseProperties
{
	/**
	 * Static, so every instance shares it; as a string literal it is the same interned String that
	 * ServerProperties locks on, so file access in both classes runs one call at a time.
	 */
	private static String SynchronizedObject = "Synchronized Object";

	//라이센스 키
	private String m_licenseKey;
	
	//라이센스 파일 정보
	private String m_strCpu;			//CPU개수
	/**
	 * Comma-separated list; fnCheck trims each entry and passes if any one equals an address of
	 * the local host.
	 */
	private String m_strIpAddress;		//IP Address
	/**
	 * Kept as zero-padded yyyy/MM/dd text because fnCheck compares it with today's date as a
	 * string.
	 */
	private String m_strExpireDate;		//만료 날짜
	private String m_strIssueDate;		//라이센스 발행 날짜
	private String m_strLicenseNo;		//라이센스 번호
	private String m_strCustomer;		//회사명
	private String m_strProject;		//프로젝트 명
	
	/**
	 * Every license term starts as empty text, while the license key stays null until
	 * fnSetLicenseKey; calling fnCheck before a load throws NumberFormatException on the empty CPU
	 * count.
	 */
	public LicenseProperties()
	{
		m_strCpu = "";
		m_strIpAddress = "";
		m_strExpireDate = "";
		m_strIssueDate = "";
		m_strLicenseNo = "";
		m_strCustomer = "";
		m_strProject = "";
	}
	
	public String fnGetCpu()
	{
		return m_strCpu;
	}

	public void fnSetCpu(String cpu)
	{
		m_strCpu =  cpu;
	}

	public String fnGetIpAddress()
	{
		return m_strIpAddress;
	}

	public void fnSetIpAddress(String ip)
	{
		m_strIpAddress =  ip;
	}

	public String fnGetExpireDate()
	{
		return m_strExpireDate;
	}

	public void fnSetExpireDate(String ed)
	{
		m_strExpireDate =  ed;
	}

	public String fnGetIssueDate()
	{
		return m_strIssueDate;
	}

	public void fnSetIssueDate(String id)
	{
		m_strIssueDate =  id;
	}

	public String fnGetLicenseNo()
	{
		return m_strLicenseNo;
	}

	public void fnSetLicenseNo(String ln)
	{
		m_strLicenseNo =  ln;
	}

	public String fnGetCustomer()
	{
		return m_strCustomer;
	}

	public void fnSetCustomer(String c)
	{
		m_strCustomer =  c;
	}

	public String fnGetProject()
	{
		return m_strProject;
	}

	public void fnSetProject(String p)
	{
		m_strProject =  p;
	}

	public String fnGetLicenseKey()
	{
		return m_licenseKey;
	}

	public void fnSetLicenseKey(String lk)
	{
		m_licenseKey =  lk;
	}
	
	/**
	 * The seven fields are set only after every step has succeeded, so a failed load throws and
	 * leaves the earlier values in place.
	 */
	public void fnLoadPropertiesFile( String fpath ) throws Exception
	{
		synchronized (SynchronizedObject)
		{
			BufferedReader br = null;
			File file = new File( fpath+"/License.properties" );
			// canRead is false both for a missing file and for an unreadable one, so both give the
			// same exception.
			if( !file.canRead() )
			{
				System.out.println("Zalrino Server : License.properties 파일을 읽을 수 없습니다.");				
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 읽을 수 없습니다.");
				throw new Exception("Can't read file - License.properties.");
			}
			
			String line = "";
			byte [] key = null;
			// An empty file makes readLine return null and the trim throw, which the catch reports
			// as a wrong file.
			try{
				br = new BufferedReader(new FileReader(file));
				//암호화된 key를 file로부터 읽어 들인다.
				line = br.readLine().trim();
				br.close();				
				key = Base64Coder.decode(line);
			}catch (Exception e) {
				if( br != null ) br.close();
				System.out.println("Zalrino Server : License.properties 파일이 잘못되었습니다.");
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일이 잘못되었습니다.");
				throw new Exception("File was wrong - License.properties.");
			}
			
			//DES로 복호화한다.
			byte [] unencryptedVal = null;
			
			//decrypting	
			String sOne = null;
			String sTwo = null;
			String sThree = null;
			String sFour = null;
			String sFive = null;
			String sSix = null;
			String sSeven = null;
			
			try{				
				//DES 키 (8바이트)
				byte [] ivstring = { 0, 0, 0, 0, 0, 0, 0, 0 };

			    // Failures in key setup or in doFinal all end in the catch below, with the cause
			    // message appended.
			    DESKeySpec dks = new DESKeySpec(ivstring);
			    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			    SecretKey key2 = keyFactory.generateSecret(dks);
			    
			    Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE,key2);
				
				unencryptedVal = cipher.doFinal(key);
			}catch (Exception e) {
				System.out.println("Zalrino Server : License.properties 파일을 읽을 수 없습니다.");			
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 읽을 수 없습니다.");
				throw new Exception("Can't read file - License.properties. ("+e.getMessage()+")");
			}
			
			try{
				if( unencryptedVal != null ){	
					// The plain text is expected as quoted values joined by ','; for
					// 'a','b','c','d','e','f','g' the substring drops the outer quotes and the
					// split yields a through g in seven slots. Text shorter than two characters,
					// or with fewer than seven parts, throws here and is reported; parts after the
					// seventh are ignored.
					String strTemp = new String(unencryptedVal, "UTF-8");
					strTemp = strTemp.substring(1,strTemp.length()-1);
					String[] rstFiles = strTemp.split("','");
					sOne = rstFiles[0];
					sTwo = rstFiles[1];
					sThree = rstFiles[2];
					sFour = rstFiles[3];
					sFive = rstFiles[4];
					sSix = rstFiles[5];
					sSeven = rstFiles[6];
				}
			}catch (Exception e) {						
				System.out.println("Zalrino Server : License.properties 파일을 읽을 수 없습니다.");				
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 읽을 수 없습니다.");
				throw new Exception("Can't read file - License.properties. ("+e.getMessage()+")");
			}				
			
			//cpu,ip,exp,issue,ln,comp,proj
			if( sOne == null || sTwo == null || sThree == null ||
				sFour == null || sFive == null || sSix == null ||
				sSeven == null )
			{
				System.out.println( "Zalrino Server : License.properties 파일이 잘못되었습니다.");				
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일이 잘못되었습니다.");
				throw new Exception("License.properties is incorrect.");
			}
			
			fnSetCpu( sOne );
			fnSetIpAddress( sTwo );
			fnSetExpireDate( sThree );
			fnSetIssueDate( sFour );
			fnSetLicenseNo( sFive );
			fnSetCustomer( sSix );
			fnSetProject( sSeven );			
		}//end of synchronized
	}//end of fnLoadPropertiesFile
	
	/**
	 * Returns the first line trimmed, still encoded and encrypted, without storing it in the
	 * license key field.
	 */
	public String fnLoadLicenseKey( String fpath ) throws Exception
	{
		synchronized (SynchronizedObject)
		{
			BufferedReader br = null;
			File file = new File( fpath+"/License.properties" );
			if( !file.canRead() )
			{
				System.out.println("Zalrino Server : License.properties 파일을 찾을 수 없습니다.");				
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 찾을 수 없습니다.");
				throw new Exception("Can't read file - License.properties.");
			}
			
			String line = "";
			try{
				br = new BufferedReader(new FileReader(file));
				//암호화된 key를 file로부터 읽어 들인다.
				line = br.readLine().trim();
				br.close();
			}catch (Exception e) {
				if( br != null ) br.close();
				System.out.println("Zalrino Server : License.properties 파일이 잘못되었습니다.");
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일이 잘못되었습니다.");
				throw new Exception("File was wrong - License.properties. ("+e.getMessage()+")");
			}
			
			return line;
		}//end of synchronized
	}//end of fnLoadLicenseKey
		
	/**
	 * Returns the reason for the first failed check (CPU count, then IP address, then expiry) and
	 * an empty string when all pass; each failure is also printed and logged at info level.
	 */
	public String fnCheck()
	{
		// Only having more processors than licensed fails: with 4 licensed, a machine reporting 8
		// fails while 2 or 4 passes.
		if( Runtime.getRuntime().availableProcessors() > java.lang.Integer.parseInt( fnGetCpu() ) )
		{
			System.out.println("Zalrino Server : 라이선스 재발급이 필요합니다. 원인:CPU갯수 불일치");				
			LogWriter.fnGetInstance().fnWriteLogForInfo("라이선스 재발급이 필요합니다. 원인:CPU갯수 불일치");
			return "라이선스 재발급이 필요합니다. 원인:CPU갯수 불일치";
		}else{
			String whatIsIt = "";
			boolean same = false;
			String IPlist =  fnGetIpAddress();
			String addrArray[];
			addrArray = IPlist.split(",");
			
	        // For each listed entry the local host's canonical name is resolved again; a match
	        // sets same, yet the outer loop still visits the remaining entries. Any lookup failure
	        // returns the IP mismatch message at once.
	        for(int i=0; i<addrArray.length; i++)
		    {
	        	try
	        	{		
					InetAddress[] address = InetAddress.getAllByName(InetAddress.getLocalHost().getCanonicalHostName());							
					for (int a=0; a<address.length; a++) 
					{
						if( address[a].getHostAddress().equals(addrArray[i].trim()) )
						{
							same = true;
							break;
						}
					}//end of for
	        	}catch ( Exception e )
	        	{
	        		System.out.println("Zalrino Server : 라이선스 재발급이 필요합니다. 원인:IP주소 불일치");				
					LogWriter.fnGetInstance().fnWriteLogForInfo("라이선스 재발급이 필요합니다. 원인:IP주소 불일치");
					return "라이선스 재발급이 필요합니다. 원인:IP주소 불일치";
	        	}
		    }// end of for
	        
	        // Also reached for an empty list, since splitting empty text gives one empty entry,
	        // which matches no address.
	        if( same == false )
	        {
	        	System.out.println("Zalrino Server : 라이선스 재발급이 필요합니다. 원인:IP주소 불일치");				
				LogWriter.fnGetInstance().fnWriteLogForInfo("라이선스 재발급이 필요합니다. 원인:IP주소 불일치");
				return "라이선스 재발급이 필요합니다. 원인:IP주소 불일치";
	        }
			
			//현재 시간을 yyyy/mm/dd의 형태로 가져옴.
			String nowDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
			// A positive result means today sorts after the expiry, so the expiry day itself still
			// passes.
			int nComp = nowDate.compareTo(fnGetExpireDate());	//현재 시간과 라이센스 만료 시간 비교
			if( nComp > 0 )
			{			
				System.out.println("Zalrino Server : 라이선스 재발급이 필요합니다. 원인:라이선스 기간 만료");				
				LogWriter.fnGetInstance().fnWriteLogForInfo("라이선스 재발급이 필요합니다. 원인:라이선스 기간 만료");
				return "라이선스 재발급이 필요합니다. 원인:라이선스 기간 만료";
			}
		}

		return "";
	}//end of fnCheck
	
	/**
	 * Writes only the license key, in the platform default charset, so the key set beforehand must
	 * already be the encoded encrypted line that fnLoadPropertiesFile expects. Locks this
	 * instance, then the shared lock object.
	 */
	public synchronized void fnSavePropertiesFile( String fpath ) throws Exception
	{		
		synchronized (SynchronizedObject)
		{
			FileOutputStream fs = null;
			
			try{
	        	// Opening with append false truncates the existing file before anything is
	        	// written, so a later write failure can leave it empty.
	        	fs = new FileOutputStream( fpath +"/License.properties", false);
			}
			catch (Exception e) {
				fs = null;
				
				System.out.println("Zalrino Server : License.properties 파일을 찾을 수 없습니다.");				
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 찾을 수 없습니다.");
				
				throw new Exception("can't find file - License.properties : "+e.getStackTrace());
	        }
	        
			OutputStreamWriter os = null;
			BufferedWriter writer = null;
			
			try{				
				StringBuffer sb = new StringBuffer();
				
				//라이선스 키만 write한다.
				String strLicenseKey = fnGetLicenseKey();				
				// A key never set is null, which StringBuffer.append writes as the four characters
				// null.
				sb.append(strLicenseKey);
				
				os = new OutputStreamWriter(fs);
				writer = new BufferedWriter(os);			
				writer.write(sb.toString());
				
				writer.flush();
				writer.close();
				os.close();
				fs.close();
				
			}		
			catch (Exception e) {
				fs.close();
				if( writer != null ) writer.close();
				if( os != null )os.close();
				
				fs = null;
				
				System.out.println("Zalrino Server : License.properties 파일을 작성할 수 없습니다.");				
				LogWriter.fnGetInstance().fnWriteLogForError("License.properties 파일을 작성할 수 없습니다.");
				
				throw new Exception("can't write file - License.Properties : "+e.getStackTrace());
			}
		}
	}//end of fnSavePropertiesFile
}//end of LicenseProperties.java
