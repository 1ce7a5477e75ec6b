/*
 * Collects static helpers for the agent core: process control (PID lookup, killing a process,
 * running a command to completion), text file and stream handling, properties loading and
 * placeholder substitution, URL checks and downloads delegated to HttpUtils, and unzipping with a
 * bundled tool. killProcess and unzip both build a command string and hand it to
 * runExternalUntilFinish. That method starts StreamExhauster threads to drain the child's output
 * and error streams, then blocks until the child exits. The class holds no instance state; the
 * logger and the line separator are its only shared fields.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import com.valmeto.saas.common.file.FileUtil;
import com.valmeto.saas.infaagent.appscommon.HttpUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	/**
	 * Shared by every static helper and by StreamExhauster threads, which log child-process output
	 * through it at debug level.
	 */
	public static Logger _LOGGER = LoggerFactory.getLogger(Utils.class);
    /**
     * Platform line separator that readFileToString places between the lines it rejoins.
     */
    final static String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Decides by path separator alone: any platform whose separator is not '/' is treated as
	 * Windows.
	 */
	public static boolean isWindows() {
		return File.separatorChar != '/';
	}
	
	public static String getPID() {
		// The runtime bean name usually has the form pid@host, so the part before '@' is the PID,
		// e.g. "4321@node1" gives "4321".
		String runtimeMXBeanName = ManagementFactory.getRuntimeMXBean().getName();
		return runtimeMXBeanName.split("@")[0]; //$NON-NLS-1$
	}	
	
	/**
	 * Kills the process with the given PID. On Windows <code>taskkill /F /T</code> is used to kill
	 * the whole process tree, falling back to <code>kill -s KILL</code>; elsewhere <code>kill -9</code> is used.
	 * 
	 * @param PID
	 * @return whether operation succeeded 
	 */
	public static boolean killProcess(String PID) {
		// On Windows taskkill is tried first, and kill is tried only if launching taskkill throws
		// IOException.
		if (isWindows()){
			boolean success = killProcess ("taskkill /F /T /pid ", PID); //$NON-NLS-1$
			if (success) {
				return true;
			}
			return killProcess ("kill -s KILL ", PID); //$NON-NLS-1$
		}
		return killProcess("kill -9 ", PID); //$NON-NLS-1$
	}
	
	/**
	 * Appends the PID to the command prefix, e.g. "kill -9 " and "4321" give "kill -9 4321"; true
	 * means the command was launched and waited for without an IOException.
	 */
	private static boolean killProcess(String killCommand, String pid) {
		StringBuilder killProcessStr = new StringBuilder(killCommand);
		killProcessStr.append(pid);

		_LOGGER.info(killProcessStr.toString());
		try {
			Utils.runExternalUntilFinish(killProcessStr.toString());
			return true;
		} catch (IOException e) {
			_LOGGER.error(Messages.getCannotKillPID(pid), e);
		}
		
		return false;
	}
	
	public static boolean isURLAvailable(String urlString) {
		return isURLAvailable(urlString, false);
	}
	
	public static boolean isURLAvailable(String urlString, boolean headerOnly) {
		// Delegates to HttpUtils with a fixed third argument of 5000; the one-argument overload
		// passes headerOnly as false.
		return HttpUtils.isURLAvailable(urlString, headerOnly, 5000);
	}

	public static void downloadFile(String url, String destFilePath) throws IOException, AgentCoreException {
		HttpUtils.downloadFile(url, destFilePath);
	}	
	
	/**
	 * Returns bare file names, not paths, whose whole name matches the regex; dir.list() gives
	 * null for a missing path or a non-directory, which yields an empty list, and an invalid regex
	 * throws PatternSyntaxException.
	 */
	public static List<String> listFilesWithRegex(String dirPath, String regex) {
		List<String> ret = new LinkedList<String>();
		
		File dir = new File(dirPath);
		String[] files = dir.list();
		if (files == null) {
			return ret;
		}
		
		Pattern p = Pattern.compile(regex);
		
		for (String filename : files) {
			if (p.matcher(filename).matches()) {
				ret.add(filename);
			}
		}
		
		return ret;
	}	
	
	/**
	 * Reads a stream line by line as UTF-8 until end of stream, logging each line at debug level
	 * and otherwise discarding it; a read error ends the loop quietly and the reader is closed in
	 * finally.
	 */
	public static class StreamExhauster extends Thread {
		InputStream is = null;

		StreamExhauster(InputStream is) {
			this.is = is;
		}

		public void run() {
			InputStreamReader isr = null;
			BufferedReader br = null;
			try {
				isr = new InputStreamReader(is, StandardCharsets.UTF_8);
				br = new BufferedReader(isr);
				String s = null;
				
				while ((s = br.readLine()) != null) {
					if (_LOGGER.isDebugEnabled()) {
						_LOGGER.debug(s);
					}
				}
				
			} catch (IOException e) {
				// ignore
				
			} finally {
				if (br != null)
					try {
						br.close();
					} catch (IOException e) {}
			}
		}
	}	
	
	/**
	 * Runs the command and waits for it to finish, draining its output and error streams.
	 * @param cmd
	 * @throws IOException
	 */
	public static void runExternalUntilFinish(String cmd) throws IOException {
		Process pr = Runtime.getRuntime().exec(cmd);
		StreamExhauster inputStreamExhauster = new StreamExhauster(pr
				.getInputStream());
		StreamExhauster errorStreamExhauster = new StreamExhauster(pr
				.getErrorStream());

		// Both streams are drained on their own threads so the child cannot stall on a full output
		// or error pipe while waitFor blocks.
		inputStreamExhauster.start();
		errorStreamExhauster.start();

		try {
			// Blocks until the child exits; an interrupt ends the wait early and the method
			// returns normally.
			pr.waitFor();
		} catch (InterruptedException e) {
			// ignore
		}
	}	
	
	public static void redirectStream(InputStream is, OutputStream os) throws IOException{
		// Copies in 1024-byte chunks, flushing after each write, until end of stream; neither
		// stream is closed, so the caller keeps ownership of both.
		byte[] buffer = new byte[1024];
		try {
			int r = -1;
			while((r=is.read(buffer)) != -1) {
				os.write(buffer, 0, r);
				os.flush();
			}				
		} catch (IOException e) {
			throw e;
		}
	}	

	/**
	 * Deletes the target path and unzips the archive into it using the bundled unzip tool.
	 * 
	 * @param zipFilePath
	 * @param unzippedPath
	 * @throws IOException
	 */
	public static void unzip(String zipFilePath, String unzippedPath) throws IOException {
		
		if (_LOGGER.isDebugEnabled()) {
			_LOGGER.debug("Delete existing path [" + unzippedPath + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// A failed delete is only logged, and unzipping still proceeds into whatever remains at
		// the path.
		if (!FileUtil.deletePath(unzippedPath)) {
			_LOGGER.error(ResourceManager.getMessageEn("cannot.delete.path",unzippedPath));
		}
		
		String unzipCmd;
		// On Linux the tool path and arguments are joined unquoted, while elsewhere each path is
		// wrapped in double quotes; both forms run the tool under the agent main root with -d
		// naming the target directory.
		if (Common.CURRENT_PLATFORM.isLinux()) {
			unzipCmd = Common.getAgentMainRoot() + File.separator +  "tools/unzip/unzip " + zipFilePath + " -d " + unzippedPath; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			unzipCmd = "\"" + Common.getAgentMainRoot() + File.separator + "tools/unzip/unzip" + "\" \"" + zipFilePath + "\" -d \"" + unzippedPath + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		
		if (_LOGGER.isDebugEnabled()) {
			_LOGGER.debug(unzipCmd);
		}
		
		// Blocks until unzip exits; an IOException from launching it propagates to the caller.
		runExternalUntilFinish(unzipCmd);
	}

	public static String joinPath(String rootPath, String...paths) {
		// Puts File.separator before each part without normalizing, e.g. joinPath("/opt/a", ".",
		// "x.txt") gives "/opt/a/./x.txt" on '/' platforms; with no parts rootPath comes back
		// unchanged.
		StringBuilder sb = new StringBuilder(rootPath);
		for (String path : paths) {
			sb.append(File.separator);
			sb.append(path);
		}
		
		return sb.toString();
	}
	
	public static void createFile(String filePath, String content) throws IOException {
		BufferedWriter bw = null;
		try {
			// FileWriter truncates an existing file and writes with the platform default charset;
			// an error on close is swallowed.
			bw = new BufferedWriter(new FileWriter(filePath));
			bw.write(content);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static String readFileToString(String filePath) throws IOException {
		String ret = "";
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filePath));
			StringBuilder builder = new StringBuilder();
			// Lines are rejoined with LINE_SEPARATOR only between them, so a trailing newline is
			// dropped and line endings become the platform's, e.g. "a\nb\n" becomes "a",
			// separator, "b"; an empty file yields "".
			String line = br.readLine();
			boolean isFirst = true;
			while (line != null) {
				if (!isFirst) {
					builder.append(LINE_SEPARATOR);
				} else {
					isFirst = false;
				}
				builder.append(line);
				line = br.readLine();
			}
			ret = builder.toString();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					_LOGGER.warn("Failed to close file after reading. FilePath: " + filePath, e);
				}
			}
		}

		return ret;
	}
	
	public static void loadAgentCoreProperties(String propertiesFileName, Properties props) throws AgentCoreException {
		loadAgentCoreProperties(new File(propertiesFileName), props);
	}
	
	public static void loadAgentCoreProperties(File file, Properties props) throws AgentCoreException {

		FileReader rf = null;
		// Any IOException, including a missing file, is wrapped in AgentCoreException with a
		// message key; the reader uses the platform default charset.
		try {
			rf = new FileReader(file);
			props.load(rf);
		} catch (IOException ex) {
			throw new AgentCoreException(ex,
											"agentcore.exception.cannot.load.agent.core.props");
		} finally {
			if (rf != null) {
				try {
					rf.close();
				} catch (IOException ie) {	}
			}
		}
	}
	
	public static String getAgentCoreProperty(final String key, Properties props) throws AgentCoreException {
		// Only an absent key throws; an empty value is returned as is.
		String val = props.getProperty(key);
		if (val == null) {
			throw new AgentCoreException("agentcore.exception.requested.property.does.not.exist", key);
		}

		return val;
	}	
	
	/**
	 *  Copies the properties file to <code>laxFile</code>, replacing every escaped colon <code>\:</code> with <code>:</code>.
	 * @param legitPropertiesFile
	 * @param laxFile
	 * @throws IOException
	 */
	public static void fixPropertiesFileForLax(File legitPropertiesFile, File laxFile) throws IOException {

		// The reader is opened before the try, so a missing source throws at once with nothing to
		// close; once it is open, finally closes it even if creating the writer fails.
		BufferedReader br = new BufferedReader(new FileReader(legitPropertiesFile));

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(laxFile));
			
			String line = null;

			while ( (line = br.readLine()) != null) {
				// Pattern.quote and quoteReplacement make both sides literal, e.g.
				// "url=http\:8080" becomes "url=http:8080"; each rewritten line ends with the
				// platform line ending.
				String newLine = line.replaceAll(Pattern.quote("\\:"), Matcher.quoteReplacement(":")); //$NON-NLS-1$ //$NON-NLS-2$
				bw.write( newLine );
				bw.newLine();
			}

		} catch (IOException ex) {
			// unlikely
			throw ex;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ie) {	}
			}
			
			try {
				br.close();
			} catch (IOException ie) {	}
		}
	}	
	
	public final static String simpleSubstituteString(String inputStr, Properties nvPairs) {
		if (nvPairs == null) {
			throw new NullPointerException();
		}
		
		if (inputStr == null) {
			throw new NullPointerException();
		}
		
		String ret = inputStr;
		// Each key is replaced literally by its value in keySet order, which Properties does not
		// fix, so results can differ when one value contains another key; e.g. "${ROOT}/bin" with
		// "${ROOT}" mapped to "/opt" gives "/opt/bin". Non-String keys or values throw
		// ClassCastException.
		for (Object key : nvPairs.keySet()) {
			String name = (String)key;
			String val = (String)nvPairs.get(name);
			ret = ret.replace(name, val);
		}
		
		return ret;
	}
	
	public static void backupAgentUpgradeLog(String agentRootPath) {
		// joinPath keeps the "." segment, so the log is read from agentRootPath/./agentUpgrLog.txt
		// and copied to the history file beside it.
		File agentLog = new File(Utils.joinPath(agentRootPath, ".", "agentUpgrLog.txt")); //$NON-NLS-1$
		if (agentLog.exists()) {
			File agentLogHistory = new File(Utils.joinPath(agentRootPath, ".", "agentUpgrLog.history.txt")); //$NON-NLS-1$
			try {
				// The history stream is opened in append mode, so each call adds the current log
				// to its end; a copy failure is only logged.
				FileUtil.copyFile(new FileInputStream(agentLog), new FileOutputStream(agentLogHistory, true), true, true);
			} catch (IOException e) {
				_LOGGER.warn("Cannot append agentUpgrLog.txt to agentUpgrLog.history.txt.", e);
			}
		}		
	}	
}
