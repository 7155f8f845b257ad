// Stand-in for the real home-automation server, which commands devices and is not available here.
// It speaks the client's wire protocol on loopback (127.0.0.1) only: login, theme and font files,
// property values and subscriptions, modes, tasks (logged only), directory listings, pings and
// control requests. Devices are a map "device,property" -> value seeded from
// <dataDir>/themes/properties.txt; files come from <dataDir>/themes, <dataDir>/fonts and
// <dataDir>/files. Run: java stubs/server/RemoteServer.java [port] [dataDir] [password]
package server;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

public class RemoteServer
{
	private static final int API_VERSION = 8;
	private static final String SERVER_VERSION = "3.60.0";
	private static final String DEFAULT_THEME = "Sample.xml";

	private final int m_nPort;
	private final File m_fileDataDir;
	private final String m_szPassword;
	private ServerSocket m_socServer;
	private Thread m_threadAccept;
	private volatile boolean m_bStopped = false;
	private volatile long m_lPingIntervalMillis = 30000;
	private final List<Connection> m_listClients = new CopyOnWriteArrayList<>();
	private final Map<String, String> m_mapProperties = new ConcurrentHashMap<>();
	private final Map<Integer, Integer> m_mapModes = new ConcurrentHashMap<>();
	private final List<String> m_listLog = Collections.synchronizedList(new ArrayList<>());

	public RemoteServer(int nPort, File dataDir, String szPassword)
	{
		m_nPort = nPort;
		m_fileDataDir = dataDir;
		m_szPassword = (szPassword == null ? "" : szPassword);
		LoadProperties(new File(new File(dataDir, "themes"), "properties.txt"));
	}

	// Binds 127.0.0.1 and accepts clients on a daemon thread; a second daemon thread sends pings
	public void start()
	{
		try
		{
			m_socServer = new ServerSocket(m_nPort, 50, InetAddress.getByName("127.0.0.1"));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		m_threadAccept = StartDaemon("RemoteServer-accept", () ->
		{
			while (!m_bStopped)
			{
				try
				{
					Connection conn = new Connection(m_socServer.accept());
					m_listClients.add(conn);
					StartDaemon("RemoteServer-" + conn.m_socket.getPort(), conn::Run);
				}
				catch (IOException e)
				{
					if (!m_bStopped)
						Log("accept failed: " + e.getMessage());
				}
			}
		});
		StartDaemon("RemoteServer-ping", () ->
		{
			try
			{
				for (long lWaited = 100; !m_bStopped; lWaited += 100)
				{
					Thread.sleep(100);
					if (m_lPingIntervalMillis > 0 && lWaited >= m_lPingIntervalMillis)
					{
						sendPing();
						lWaited = 0;
					}
				}
			}
			catch (InterruptedException e)
			{
			}
		});
		Log("listening on 127.0.0.1:" + getPort() + ", data dir " + m_fileDataDir.getAbsolutePath());
	}

	public int getPort()
	{
		return (m_socServer != null ? m_socServer.getLocalPort() : m_nPort);
	}

	public void stop()
	{
		m_bStopped = true;
		CloseQuietly(m_socServer);
		for (Connection conn : m_listClients)
			conn.Close();
	}

	// Milliseconds between pings to every client; 0 or less sends none
	public void setPingIntervalMillis(long lMillis)
	{
		m_lPingIntervalMillis = lMillis;
	}

	// A change on the device side: store the value and notify the subscribed clients
	public void setProperty(int nDevice, int nProperty, String szValue)
	{
		m_mapProperties.put(nDevice + "," + nProperty, szValue);
		NotifySubscribers(nDevice, nProperty, szValue);
	}

	// The stored value, or null when the property was never set
	public String getProperty(int nDevice, int nProperty)
	{
		return m_mapProperties.get(nDevice + "," + nProperty);
	}

	public void sendControl(int nAction, String szValue1, String szValue2)
	{
		for (Connection conn : m_listClients)
			conn.Send(2012, nAction, szValue1, szValue2);
	}

	public void sendPing()
	{
		for (Connection conn : m_listClients)
			conn.Send(2010);
	}

	public List<String> getLog()
	{
		return new ArrayList<>(m_listLog);
	}

	// Names of the clients whose login was accepted
	public List<String> getClientNames()
	{
		return m_listClients.stream().filter(conn -> conn.m_bLoggedIn).map(conn -> conn.m_szName).collect(Collectors.toList());
	}

	// The stored state of a mode, 0 when never set
	public int getModeState(int nModeID)
	{
		return m_mapModes.getOrDefault(nModeID, 0);
	}

	// One connected client, read on its own thread
	private class Connection
	{
		private final Socket m_socket;
		private final OutputStream m_os;
		private final Set<String> m_setSubscriptions = ConcurrentHashMap.newKeySet();
		private volatile String m_szName;
		private volatile boolean m_bLoggedIn = false;

		Connection(Socket socket) throws IOException
		{
			m_socket = socket;
			m_socket.setTcpNoDelay(true);
			m_os = socket.getOutputStream();
			m_szName = "client:" + socket.getPort();
		}

		void Run()
		{
			Log(m_szName + " connected");
			try
			{
				DataInputStream is = new DataInputStream(m_socket.getInputStream());
				byte[] aHeader = new byte[8];
				while (!m_bStopped)
				{
					is.readFully(aHeader);
					ByteBuffer bb = ByteBuffer.wrap(aHeader).order(ByteOrder.LITTLE_ENDIAN);
					int nID = bb.getInt();
					int nSize = bb.getInt();
					if (nSize < 8 || nSize > (64 << 20))
					{
						Log(m_szName + " -> " + nID + " bad size " + nSize + ", closing");
						break;
					}
					byte[] aBody = new byte[nSize - 8];
					is.readFully(aBody);
					List<Object> listElements = ParseElements(aBody);
					Log(m_szName + " -> " + nID + " " + Describe(listElements));
					if (!Handle(nID, listElements))
						break;
				}
			}
			catch (IOException e)
			{
				// The client went away
			}
			Close();
			Log(m_szName + " disconnected");
		}// End of Run()

		// Returns false when the connection should end
		boolean Handle(int nID, List<Object> listEl)
		{
			switch (nID)
			{
				case 1001:
				{
					boolean bAccepted = IntAt(listEl, 0) == API_VERSION
							&& (m_szPassword.isEmpty() || m_szPassword.equals(StrAt(listEl, 4)));
					if (!StrAt(listEl, 2).isEmpty())
						m_szName = StrAt(listEl, 2);
					m_bLoggedIn = bAccepted;
					Send(2014, bAccepted ? 1 : 0, bAccepted ? DEFAULT_THEME : "", SERVER_VERSION, API_VERSION);
				}
				break;
				case 1002:
					return false;
				case 1005:
					setProperty(IntAt(listEl, 0), IntAt(listEl, 1), StrAt(listEl, 2));
					break;
				case 1006:
					Log("task " + IntAt(listEl, 0));
					break;
				case 1007:
					SendValue(IntAt(listEl, 0), IntAt(listEl, 1), IntAt(listEl, 2));
					break;
				case 1009:
				case 1018:
					SendFile(nID, listEl);
					break;
				case 1010:
					m_mapModes.put(IntAt(listEl, 0), IntAt(listEl, 1));
					for (Connection conn : m_listClients)
						conn.Send(2007, IntAt(listEl, 0), IntAt(listEl, 1));
					break;
				case 1011:
					Send(2008, IntAt(listEl, 0), IntAt(listEl, 1), getModeState(IntAt(listEl, 1)));
					break;
				case 1013:
					Send(2009, IntAt(listEl, 0), Listing(StrAt(listEl, 1)));
					break;
				case 1014:
					ChangeList(IntAt(listEl, 2), IntAt(listEl, 3), -1, IntAt(listEl, 0), StrAt(listEl, 1));
					break;
				case 1015:
					ChangeList(IntAt(listEl, 2), IntAt(listEl, 3), IntAt(listEl, 0), IntAt(listEl, 1), null);
					break;
				case 1016:		// ack and initialised are only logged
				case 1017:
					break;
				case 1020:
				case 1021:
				{
					List<String> listKeys = Arrays.asList(StrAt(listEl, 0).replace(" ", "").split("\\|"));
					if (nID == 1021)
						m_setSubscriptions.addAll(listKeys);
					else
						m_setSubscriptions.removeAll(listKeys);
				}
				break;
				case 1022:
					Font(StrAt(listEl, 0), IntAt(listEl, 1));
					break;
				case 1023:
					for (String szTriple : StrAt(listEl, 0).split("\\|"))
					{
						String[] aParts = szTriple.trim().split("\\s*,\\s*");
						if (aParts.length == 3)
							SendValue(0, ParseInt(aParts[1]), ParseInt(aParts[2]));
					}
					break;
				default:
					Log(m_szName + " unknown message " + nID + " skipped");
			}
			return true;
		}// End of Handle()

		void SendValue(int nCtrl, int nDevice, int nProperty)
		{
			Send(2003, nCtrl, nDevice, nProperty, m_mapProperties.getOrDefault(nDevice + "," + nProperty, ""));
		}

		// 1009 [path, checksum] -> 2006 [match, path as sent, size, bytes] (the client computes
		// the checksum itself); 1018 [resourceId, exists, checksum, path] -> 2013 [resourceId,
		// match, path as sent, server checksum, size, bytes]. Paths are under <dataDir>/themes,
		// a drive-letter path of 1018 under <dataDir>.
		void SendFile(int nID, List<Object> listEl)
		{
			String szPath = StrAt(listEl, nID == 1009 ? 0 : 3);
			boolean bAbsolute = (nID == 1018 && szPath.matches("^[A-Za-z]:.*"));
			byte[] aData = ReadFile(Resolve(bAbsolute ? m_fileDataDir : new File(m_fileDataDir, "themes"), szPath));
			int nChecksum = (aData == null ? -1 : Checksum(aData));
			boolean bMatch = aData != null && (nID == 1009 ? nChecksum == IntAt(listEl, 1)
					: IntAt(listEl, 1) != 0 && nChecksum == IntAt(listEl, 2));
			byte[] aSent = (aData == null || bMatch ? new byte[0] : aData);
			if (nID == 1009)
				Send(2006, bMatch ? 1 : 0, szPath, aSent.length, aSent);
			else
				Send(2013, IntAt(listEl, 0), bMatch ? 1 : 0, szPath, nChecksum, aSent.length, aSent);
		}

		// 2015 [name, style, file name saved under the client's fonts folder, size, bytes] from
		// <dataDir>/fonts: <name>-Bold/-Italic/-BoldItalic.ttf for styles 1/2/3, else <name>.ttf
		void Font(String szName, int nStyle)
		{
			String szStyled = szName + new String[] { "", "-Bold", "-Italic", "-BoldItalic" }[nStyle & 3] + ".ttf";
			File[] aFonts = new File(m_fileDataDir, "fonts").listFiles();
			File file = null;
			for (File fileFont : (aFonts == null ? new File[0] : aFonts))
				if (fileFont.getName().equalsIgnoreCase(szStyled) || (file == null && fileFont.getName().equalsIgnoreCase(szName + ".ttf")))
					file = fileFont;
			byte[] aData = ReadFile(file);
			aData = (aData == null ? new byte[0] : aData);
			Send(2015, szName, nStyle, file != null ? file.getName() : szName + ".ttf", aData.length, aData);
		}

		synchronized void Send(int nID, Object... aElements)
		{
			try
			{
				m_os.write(Frame(nID, aElements));
				m_os.flush();
				Log(m_szName + " <- " + nID + " " + Describe(Arrays.asList(aElements)));
			}
			catch (IOException e)
			{
				Log(m_szName + " <- " + nID + " failed: " + e.getMessage());
			}
		}

		void Close()
		{
			m_listClients.remove(this);
			CloseQuietly(m_socket);
		}
	}// End of Connection

	private void NotifySubscribers(int nDevice, int nProperty, String szValue)
	{
		String szKey = nDevice + "," + nProperty;
		for (Connection conn : m_listClients)
			if (conn.m_setSubscriptions.contains(szKey))
				conn.Send(2002, nDevice, nProperty, szValue);
	}

	// A list value holds one row per line. nOp -1 inserts szRow at nPos (appends when out of
	// range); 0 deletes, 1 moves up, 2 moves down the row at nPos. Subscribers get the new value.
	private void ChangeList(int nDevice, int nProperty, int nOp, int nPos, String szRow)
	{
		String szValue;
		synchronized (m_mapProperties)
		{
			String szOld = getProperty(nDevice, nProperty);
			List<String> listRows = new ArrayList<>();
			if (szOld != null && !szOld.isEmpty())
				listRows.addAll(Arrays.asList(szOld.split("\\r?\\n")));
			boolean bInRange = nPos >= 0 && nPos < listRows.size();
			if (nOp == -1)
				listRows.add(bInRange ? nPos : listRows.size(), szRow);
			else if (nOp == 0 && bInRange)
				listRows.remove(nPos);
			else if (nOp == 1 && bInRange && nPos > 0)
				listRows.add(nPos - 1, listRows.remove(nPos));
			else if (nOp == 2 && bInRange && nPos < listRows.size() - 1)
				listRows.add(nPos + 1, listRows.remove(nPos));
			szValue = String.join("\n", listRows);
			m_mapProperties.put(nDevice + "," + nProperty, szValue);
		}
		NotifySubscribers(nDevice, nProperty, szValue);
	}

	// "path$filter" under <dataDir>/files: "D.." below the top, then folders "D<name>", then files
	// matching the filter "F<name>", joined by newlines. Filters: globs separated by ';'.
	private String Listing(String szRequest)
	{
		int nDollar = szRequest.lastIndexOf('$');
		String szPath = (nDollar < 0 ? szRequest : szRequest.substring(0, nDollar));
		String szFilter = (nDollar < 0 ? "" : szRequest.substring(nDollar + 1));
		File dirFiles = new File(m_fileDataDir, "files");
		File dir = Resolve(dirFiles, szPath);
		File[] aFiles = (dir == null ? null : dir.listFiles());
		if (aFiles == null)
			return "";
		Arrays.sort(aFiles, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		List<String> listLines = new ArrayList<>();
		if (!dir.equals(dirFiles))
			listLines.add("D..");
		for (File file : aFiles)
			if (file.isDirectory())
				listLines.add("D" + file.getName());
		List<String> listPatterns = new ArrayList<>();
		for (String szGlob : szFilter.split(";"))
		{
			szGlob = szGlob.trim();
			boolean bAll = szGlob.isEmpty() || szGlob.equals("*") || szGlob.equals("*.*");
			listPatterns.add(bAll ? ".*" : "(?i)\\Q" + szGlob.replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E");
		}
		for (File file : aFiles)
			if (file.isFile() && listPatterns.stream().anyMatch(file.getName()::matches))
				listLines.add("F" + file.getName());
		return String.join("\n", listLines);
	}// End of Listing()

	// A path relative to fileBase: '\' becomes '/', a drive letter and leading slashes are
	// dropped; null when it holds ".."
	private static File Resolve(File fileBase, String szPath)
	{
		String sz = szPath.replace('\\', '/');
		if (sz.matches("^[A-Za-z]:.*"))
			sz = sz.substring(2);
		while (sz.startsWith("/"))
			sz = sz.substring(1);
		for (String szPart : sz.split("/"))
			if (szPart.equals(".."))
				return null;
		return (sz.isEmpty() ? fileBase : new File(fileBase, sz));
	}

	private static byte[] ReadFile(File file)
	{
		try
		{
			return (file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	// As the client computes it: -1 plus every byte as a signed byte
	private static int Checksum(byte[] aData)
	{
		int nChecksum = -1;
		for (byte b : aData)
			nChecksum += b;
		return nChecksum;
	}

	// Lines "device property value"; '#' starts a comment; \n, \t and \\ in the value are escapes
	private void LoadProperties(File file)
	{
		byte[] aData = ReadFile(file);
		if (aData == null)
			return;
		for (String szLine : new String(aData, StandardCharsets.ISO_8859_1).split("\\r?\\n"))
		{
			String[] aParts = szLine.trim().split("\\s+", 3);
			if (szLine.trim().startsWith("#") || aParts.length < 2)
				continue;
			m_mapProperties.put(ParseInt(aParts[0]) + "," + ParseInt(aParts[1]), aParts.length > 2 ? Unescape(aParts[2]) : "");
		}
	}

	private static String Unescape(String szValue)
	{
		return szValue.replace("\\\\", "\0").replace("\\n", "\n").replace("\\t", "\t").replace("\0", "\\");
	}

	// Frame: int id, int total size, then per element a short type and its payload, little-endian
	private static byte[] Frame(int nID, Object[] aElements)
	{
		int nSize = 8;
		for (Object o : aElements)
			nSize += 6 + (o instanceof Integer ? 0 : Bytes(o).length);
		ByteBuffer bb = ByteBuffer.allocate(nSize).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(nID).putInt(nSize);
		for (Object o : aElements)
		{
			if (o instanceof Integer)
				bb.putShort((short)1).putInt((Integer)o);
			else
				bb.putShort((short)(o instanceof String ? 2 : 3)).putInt(Bytes(o).length).put(Bytes(o));
		}
		return bb.array();
	}

	private static byte[] Bytes(Object o)
	{
		return (o instanceof String ? ((String)o).getBytes(StandardCharsets.ISO_8859_1) : (byte[])o);
	}

	private static List<Object> ParseElements(byte[] aBody)
	{
		List<Object> listElements = new ArrayList<>();
		ByteBuffer bb = ByteBuffer.wrap(aBody).order(ByteOrder.LITTLE_ENDIAN);
		while (bb.remaining() >= 6)
		{
			short nType = bb.getShort();
			int nValue = bb.getInt();
			if (nType == 1)
				listElements.add(nValue);
			else if ((nType == 2 || nType == 3) && nValue >= 0 && nValue <= bb.remaining())
			{
				byte[] aData = new byte[nValue];
				bb.get(aData);
				listElements.add(nType == 2 ? new String(aData, StandardCharsets.ISO_8859_1) : aData);
			}
			else
				break;
		}
		return listElements;
	}

	private static String Describe(List<Object> listElements)
	{
		return listElements.stream().map(o -> o instanceof String
				? "\"" + ((String)o).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\""
				: o instanceof byte[] ? "<" + ((byte[])o).length + " bytes>" : String.valueOf(o)).collect(Collectors.toList()).toString();
	}

	private static int IntAt(List<Object> listEl, int nIndex)
	{
		return (nIndex < listEl.size() && listEl.get(nIndex) instanceof Integer ? (Integer)listEl.get(nIndex) : 0);
	}

	private static String StrAt(List<Object> listEl, int nIndex)
	{
		return (nIndex < listEl.size() && listEl.get(nIndex) instanceof String ? (String)listEl.get(nIndex) : "");
	}

	private static int ParseInt(String sz)
	{
		try
		{
			return Integer.parseInt(sz.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	private void Log(String szLine)
	{
		m_listLog.add(szLine);
		System.out.println(szLine);
	}

	private static Thread StartDaemon(String szName, Runnable runnable)
	{
		Thread thread = new Thread(runnable, szName);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void CloseQuietly(Closeable closeable)
	{
		try
		{
			if (closeable != null)
				closeable.close();
		}
		catch (IOException e)
		{
		}
	}

	// Standard input: set <dev> <prop> <value> | control <action> <v1> <v2> | ping | clients | quit
	public static void main(String[] aArgs) throws Exception
	{
		int nPort = (aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : 5015);
		File dataDir = new File(aArgs.length > 1 ? aArgs[1] : "stubs/server/data");
		RemoteServer server = new RemoteServer(nPort, dataDir, aArgs.length > 2 ? aArgs[2] : null);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String szLine;
		while ((szLine = in.readLine()) != null)
		{
			String[] aParts = szLine.trim().split("\\s+", 4);
			String szCommand = aParts[0];
			if (szCommand.equals("set") && aParts.length >= 3)
				server.setProperty(ParseInt(aParts[1]), ParseInt(aParts[2]), aParts.length > 3 ? Unescape(aParts[3]) : "");
			else if (szCommand.equals("control") && aParts.length >= 2)
				server.sendControl(ParseInt(aParts[1]), aParts.length > 2 ? aParts[2] : "", aParts.length > 3 ? aParts[3] : "");
			else if (szCommand.equals("ping"))
				server.sendPing();
			else if (szCommand.equals("clients"))
				System.out.println("clients: " + server.getClientNames());
			else if (szCommand.equals("quit"))
				break;
			else if (!szCommand.isEmpty())
				System.out.println("commands: set <dev> <prop> <value> | control <action> <v1> <v2> | ping | clients | quit");
		}
		// Without a console (stdin at its end) the server keeps running until killed
		if (szLine == null)
			server.m_threadAccept.join();
		server.stop();
	}// End of main()
}
