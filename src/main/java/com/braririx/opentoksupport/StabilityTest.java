/*
 * Measures download speed to decide whether the connection is stable. runStabilityTest stamps the
 * start time and asks the DataProvider to download a test payload. The callback stamps the end
 * time and reports the result through StabilityTestInterface. While DEBUG_ALWAYS_STABLE is true,
 * every completed download reports stable without being measured. Download errors are passed
 * straight to onTestFailed.
 */
package com.braririx.opentoksupport;

import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.WebDownloader;

public class StabilityTest {

	private StabilityTestInterface stabilityTestListener;
	DataProvider dataProvider;
	private long startTime;
	private long endTime;
	
	/**
	 * Converts the System.nanoTime difference into seconds.
	 */
	private final double DIVIDE_TO_GET_SECONDS = 1000000000.0;
	
	private final int MIN_BYTES_DOWNLOAD_PER_SECOND = 350000; //350kb/s
	private final int EXTRA_PERCENT_BUFFOR_BPS = 10;
	
	private static final boolean DEBUG_ALWAYS_STABLE = true;
	
	
	public class UnstableError extends DataError {
		private static final String UNSTABLE_CONNECTION_ERROR = "Your connection is not stable enought!";
		public UnstableError() {
			super(ErrorType.UnstableConnection, UNSTABLE_CONNECTION_ERROR);
		}
	}
	
	public class NoDataError extends DataError {
		private static final String NO_DATA_RECEIVED_ERRROR_MSG = "No data received!";
		
		public NoDataError(ErrorType errorType) {
			super(errorType);
		}
		
		public NoDataError() {
			super(ErrorType.NetworkError, NO_DATA_RECEIVED_ERRROR_MSG);
		}
	}

	public StabilityTest(DataProvider dataProvider, StabilityTestInterface stabilityTestListener) {
		this.dataProvider = dataProvider;
		this.stabilityTestListener = stabilityTestListener;
	}

	private WebDownloader.IDownloadListener fileDownloadCallback = new WebDownloader.IDownloadListener() {
		
		@Override
		public void onDownloadingProgress(Long progress) { }
		
		@Override
		public void onDownloadError(String url, DataError res) {
			// Failures skip the measurement and go only to onTestFailed, never to onTestResult.
			stabilityTestListener.onTestFailed(res);
		}
		
		@Override
		public void onDownloadComplete(String url, byte[] response) {
			if (DEBUG_ALWAYS_STABLE) {
				stabilityTestListener.onTestResult(true);
				return;
			}
			
			endTime = System.nanoTime();
			boolean res = isStable(response.length);
			
			stabilityTestListener.onTestResult(res);
		}
	};

	
	/**
	 * The measured rate gets a 10% bonus before it is compared. For example, 300000 bytes in 1 s
	 * gives 330000, which is below 350000, so the result is false. 330000 bytes in 1 s gives
	 * 363000, so the result is true. Zero bytes is always false.
	 */
	protected boolean isStable(int bytes) {
		
		if (bytes > 0) {
			double bytesPerSecond = bytes/getDifferenceInSeconds(startTime, endTime);
			double buffor = EXTRA_PERCENT_BUFFOR_BPS * bytesPerSecond /100;
			bytesPerSecond += buffor;
			if (bytesPerSecond >= MIN_BYTES_DOWNLOAD_PER_SECOND)
				return true;
		}
		return false;
	
	}

	public void runStabilityTest() {
		// startTime must be set before the request. A second run started before the first
		// completes overwrites it.
		startTime = System.nanoTime();
		downloadFile();
	}

	private void downloadFile() {
		dataProvider.requestStabiltyTest(fileDownloadCallback );
	}
	
	private double getDifferenceInSeconds(long start, long end) {
		return (end-start)/DIVIDE_TO_GET_SECONDS;
	}
	
	public interface StabilityTestInterface {

		/**
		 * Describes result of stability test
		 * @param result
		 * - true means internet connection is stable
		 * - false means internet connection is unstable
		 * 
		 */
		public void onTestResult(boolean result);
		public void onTestFailed(DataError error);
	}
}
