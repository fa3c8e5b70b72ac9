/*
 * Parses the byte stream from a Holter recorder into framed commands and keeps its waveform bytes
 * in a circular buffer for later reads. feed runs a state machine over incoming bytes, and once a
 * frame's checksum sums to zero, handleCommand dispatches on the command byte. Device-info and
 * serial-number replies drive the setup chain through DeviceManager, waveform frames go into
 * ringBuffer, and other commands toggle polling or log battery state. Readers consume ringBuffer
 * from readPos while fillRingBuffer advances writePos, and getAvailableCount measures the gap
 * between them; the first waveform frame also starts a heartbeat timer and resets the shared
 * FilterChain.
 */
package dalretra;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

class HolterReader {
	 
    /**
     * feed's states: 0 waits for '*', 1 reads the command, 2 and 3 read the little-endian length,
     * 4 reads the payload and 5 reads the checksum.
     */
    private int parseState = 0;
    private int command = 0;
    /**
     * Running sum of command, length, payload and checksum bytes; a frame is valid when this is 0
     * modulo 256.
     */
    private int checksum = 0;
    private short length = 0;
    public byte[] payload = null;
    public int payloadIndex = 0;
    private HolterFrames frame = null;
    private int frameSize = 0;
    
    private int sampleCounter = 0;
    
    private byte separator = 0; 
   
    /**
     * readPos == writePos means empty; a write landing on readPos pushes readPos ahead by one
     * frameSize, dropping the oldest bytes.
     */
    private int readPos = 0;
    private int writePos = 0;
    private int bufferSize = 96120;
    private ByteBuffer ringBuffer = null;
    private int[] samples = null;
    private int sampleLimit = 0;
    private Context context = null;
    private boolean firstFrame = true;
    private FilterChain waveformFilter = null;
    private int batteryState = 0;
    
    private boolean pollEnabled = true;
    public Timer timer = null;
    public PollTask pollTask = null;
    
    private int spareA = 0;
    private int spareB = 0;
    private int spareC = 0;
    private int spareD = 0;
    private int spareE = 0;
    private int spareF = 0;
    private int spareG = 0;
    private int spareH = 0;
    private int spareI = 0;
    private int spareJ = 0;
    private int spareK = 0;
    private int spareL = 0;
    private int[] spareSamples = null;
    private int spareM = 0;
    private int lineBias = 0;
    
    public HolterReader(Context context) {
    	
    	this.context = context;   	
    	if(ringBuffer == null){
    		ringBuffer = ByteBuffer.allocateDirect(bufferSize);}
    	if(frame != null){
    		frame = null;}
    	frame = new HolterFrames();
    }
    
    /**
     * State 0 skips bytes equal to 1 and consumes the first other byte without reading it; state 1
     * logs the next byte as normal (0), under-voltage (1) or too low (2). batteryState is never
     * reset in this class, so once a report is logged, later calls log nothing.
     */
    private void parseBattery(byte[] values ,int length){
    	for(int i=0; i < length ;i++){
    		
    		if(batteryState == 0){
    			if(values[i] == 1)
    				continue;
        		batteryState++;
        	}else if(batteryState == 1){
        		if(values[i] == 0){        			
        			String battery = "电池电压正常";
        			LogUtil.log("ECG", battery);
        		}else if(values[i] == 1){
        			String battery = "电池欠压";
        			LogUtil.log("ECG", battery);
        		}
        		else if(values[i] == 2){
        			String battery = "电池电压过低";
        			LogUtil.log("ECG", battery);
        		}
        		batteryState++;
    		}    		
    	}    	
    }
      
    /**
     * Copies the payload from index 4 onward and writes a separator byte after every 8 copied
     * bytes; e.g. a 36-byte payload gives 32 data bytes plus 4 separators. Each write wraps at
     * bufferSize, and catching up to readPos moves readPos forward by frameSize.
     */
    private void fillRingBuffer(byte[] buffer ,int length) {
    	sampleCounter = 0;
    	frameSize = (HolterFrames.getChannelCount() + 1) * HolterFrames.getFramesPerPacket();
    	for (int i = 4; i < length ;i++) {
    		
    		ringBuffer.put(writePos  ,buffer[i]);
    		writePos++;
    		if(writePos >= bufferSize){
			    writePos = 0;}
    		if (readPos == writePos){
			    readPos += frameSize;    		
				if(readPos >= bufferSize){
				    readPos = readPos - bufferSize;}     		
    		}	    			    			
		    sampleCounter++;
		    
		   if(sampleCounter%8 == 0){
			   ringBuffer.put(writePos  ,separator);
			   writePos++;
			   if(writePos >= bufferSize){
				   writePos = 0;}
			   if (readPos == writePos){
				   readPos += frameSize;
				   if(readPos >= bufferSize){
					   readPos = readPos - bufferSize;}    	   
			   }
		   }
    	} 
    }
    /**
     * Copies up to (channels + 1) × frameCount bytes, capped at the available count, as signed
     * values, and stops early on reaching writePos; an empty buffer returns false and leaves
     * samples untouched.
     */
    private boolean loadSamples(int frameCount) {    	  	
		if (getAvailableCount() == 0){
		    return false;}
		int count = getAvailableCount();
		samples = null;
		sampleLimit = (HolterFrames.getChannelCount() + 1) * frameCount;
		if(sampleLimit > count){
		    sampleLimit = count;}	
		
		samples = new int[sampleLimit];	  	
		for (int i = 0; i < sampleLimit ;i++) {   	  		   	  	
		    samples[i] = ringBuffer.get(readPos);
            readPos++;
			if (readPos == writePos) {
			    break;}
		    if (readPos >= bufferSize){
			    readPos = 0;}			   		    		   	  
	    }
		return true;
    }
    
    /**
     * Filters the loaded samples, then expands each nine-value frame into thirteen leads.
     */
    private int[] getLeadFrames() {   	
		return convertLeads(getFilteredSamples(), lineBias);
    }
    
    private int[] getFilteredSamples() {   	
		return waveformFilter.applyFilters(samples);
    }
    
    /**
     * Example: bufferSize 96120 with readPos 96000 and writePos 100 gives 120 + 100 = 220 readable
     * bytes.
     */
    public int getAvailableCount() {   	
    	int readableCount = 0;
    	if (writePos == readPos)
    		readableCount = 0;
    	else if(writePos > readPos)
    		readableCount = writePos - readPos;
    	else
    		readableCount = (bufferSize - readPos) + writePos;
        	return readableCount;
       	
    }
    
    /**
     * Sizes samples for windowingCount windows of sampleLength frames, each frame holding one
     * value per channel plus the separator, capped at count.
     */
    public void allocateWindow(int windowingCount, int count) {    
		samples = null;
		sampleLimit = windowingCount * HolterFrames.getSampleLength() * (HolterFrames.getChannelCount() + 1);
		if (sampleLimit > count)
		    sampleLimit = count;
		
		samples = new int[sampleLimit];
    }

	
	
    /**
	 * 装配数据帧，目标是取得command、length和payload
	 */
    public void feed(byte[] values ,int length) {    	
		for (int index = 0; index < length; index++) {
		    int datum = 0;
			switch (parseState) {
		    case 0: 
		    	datum = values[index];
		    	if (datum == '*')
		    		parseState++;
				break;
		    case 1:
		    	command = values[index];
		    	checksum += values[index] & 0xFF;
		    	parseState++;
		    	break;
		    case 2:
		    	length = (short) (values[index] & 0xFF);
		    	checksum += values[index] & 0xFF;
				parseState++;
				break;
		    case 3:
				// length is a short, so a high byte of 0x80 or more makes it negative and the
				// frame goes straight to the checksum state as if it had no payload.
				length |= (values[index] & 0xFF) << 8;
				checksum += values[index] & 0xFF;			
				if (length > 0) {
				    parseState++;
				    // A fresh array per frame, so handleCommand reads only the frame just
				    // completed.
				    payload = new byte[length];
				    payloadIndex = 0;
				} else
				    parseState = 5;
				break;
		    case 4:
		    	payload[payloadIndex] = (byte) (values[index] & 0xFF);
		    	checksum += values[index] & 0xFF;
					payloadIndex++;
				if (payloadIndex >= length)
				    parseState++;
				break;
		    case 5:
		    	checksum += values[index] & 0xFF;
		    	checksum &= 0xFF;
				// On success checksum is already 0 for the next frame; on failure it is zeroed
				// explicitly and the frame is dropped.
				if (checksum == 0) {
				    parseState = 0;
				    handleCommand();
				} else {
					Log.e(" ", "校验失败");
					checksum = 0;
				    parseState = 0;}
				break;
			default:
				break;
		    }
		}
    }
    
    public int[] readSamples(int windowingCount) {  	
		if (getAvailableCount() == 0)
		    return null;
		allocateWindow(windowingCount, getAvailableCount());
		//此处有可能发生异常
		for (int index = 0; index < sampleLimit ;index++) {
		    // Masking and then casting back to byte leaves each stored value in the signed range
		    // -128 to 127.
		    samples[index] =  (byte) (ringBuffer.get(readPos) & 0xFF);
		    readPos++;
			if (readPos == writePos) {	
				break;}
		    if (readPos >= bufferSize){
			    readPos = 0;}
		}
		return samples;
    }
    
    
    public int[] convertLeads(int[] values ,int lineBias){
    	if(values == null) return null;
    	try {
        	int frameCount = values.length/9;
        	int newLength = frameCount*12+frameCount;
        	int[] newValues = new int[newLength];
        	for(int i=0;i < frameCount; i++)
        	{
        		int base = 9*i;
        		int leadI = values[base+1] - lineBias;
        		int leadII = values[base+2] - lineBias;
        		int leadV1 = values[base+7];
        		int leadV2 = values[base+3];
        		int leadV3 = values[base+4];
        		int leadV4 = values[base+5];
        		int leadV5 = values[base+6];
        		int leadV6 = values[base+0];
        		int event = values[base+8];
        		int leadIII = leadII - leadI;//III
        		int leadAVR = leadIII/2 - leadII;//AVR
        		int leadAVL = leadII/2 - leadIII;//AVL
        		int leadAVF = (leadII + leadIII)/2;//AVF
        		int base2 = i*13;
        		newValues[base2+0] = leadI + lineBias;//I
        		newValues[base2+1] = leadII + lineBias;//II
        		newValues[base2+2] = leadIII + lineBias;//III
        		newValues[base2+3] = leadAVR + lineBias;//AVR
        		newValues[base2+4] = leadAVL + lineBias;//AVL
        		newValues[base2+5] = leadAVF + lineBias;//AVF
        		newValues[base2+6] = leadV1;//V1
        		newValues[base2+7] = leadV2;//V2
        		newValues[base2+8] = leadV3;//V3
        		newValues[base2+9] = leadV4;//V4
        		newValues[base2+10] = leadV5;//V5
        		newValues[base2+11] = leadV6;//V6
        		newValues[base2+12] = event;//EVT
        		
        	}  	
        	return newValues;
		} catch (Exception e) {
			LogUtil.log("Ecg", e.toString());
		}
		return null;
    	   	
    }
    
    /**
     * 0x10 is device info: an empty reply (battery 0 and no model) is requested again, then the
     * calling thread sleeps 2 s; otherwise it broadcasts and moves on to requestInit.
     */
    public void handleCommand() {
		switch (command) {
		case 0x10: 
			frame.parseDeviceInfo(payload); 
			byte battery = frame.getBattery();
			String model = frame.getDeviceName();
			if(battery == 0&&model.equals("")) 
			{   
				DeviceManager.getInstance().sendBytes(HolterFrames.buildDeviceInfoRequest());
			    try {
			    	Thread.sleep(2000);
			    } catch (InterruptedException e) {
			    	e.printStackTrace();
			    }
			} else {
				Intent intent = new Intent("com.bi.www.isBI");
		    	context.sendBroadcast(intent);
		    	
		    	DeviceManager.getInstance().requestInit();
	    	}
						
			break;
		// 0x30 is the serial number: an empty one is requested again, then the thread sleeps 1.5
		// s; a real one starts the waveform preview and broadcasts.
		case 0x30: 
    		frame.parseSerialNumber(payload); 
    		String serialNumber = frame.getSerialNumber();
    		if (serialNumber.equals("")) {
    			DeviceManager.getInstance().sendBytes(HolterFrames.buildSerialNumberRequest());
    			
    			try {
    				Thread.sleep(1500);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		} else {
            	
    			DeviceManager.getInstance().startWaveform();
            	Intent intent = new Intent("com.bi.www.getSN");
    	    	context.sendBroadcast(intent);
    	    	
    	    	
	    		}
			break;
				
		case 0x3B:	    	    	
			break;
				
		// 0x11 is waveform data, and fillRingBuffer gets the parsed frame length. Only the first
		// such frame schedules the 8-second heartbeat, resets the filter for the sample length and
		// 12 channels, and broadcasts the draw action.
		case 0x11: 
			fillRingBuffer(payload ,length);
			if (firstFrame) {				
				if(timer == null)
				{
					timer = new Timer();				
				}
				if (pollTask == null) 
	    		{
					pollTask = new PollTask();
	    		}
				timer.schedule(pollTask, 0, 8*1000); 		
				
				waveformFilter = FilterChain.getInstance();
				waveformFilter.resetChannel(HolterFrames.getSampleLength(), 12);				
				context.sendBroadcast(new Intent("ACTION_DRAW"));
				firstFrame = false;								
			}
				break;
				
			case 0x3D:
				parseBattery(payload ,length);				
				break;
			// 0x36 pauses the heartbeat; 0x37 resumes it and broadcasts the stop answer.
			case 0x36:
				pollEnabled = false;
				break;
				
			case 0x37:
				pollEnabled = true;
				Intent stopAnswerIntent = new Intent(
						"com.bi.www.stop.answer");
				context.sendBroadcast(stopAnswerIntent);
		    	break;
				
		    default:
		    	break;
		}
	
    }
    
    /**
     * Like allocateWindow, but with one frame per window: windowingCount × (channels + 1), capped
     * at count.
     */
    public void allocateBuffer(int windowingCount, int count) {
		samples = null;
		sampleLimit = windowingCount * (HolterFrames.getChannelCount() + 1);
		if (sampleLimit > count)
		    sampleLimit = count;
		
		samples = new int[sampleLimit];
    }
    
    public int[] readFilteredSamples(int windowingCount) {   	
		if (loadSamples(windowingCount)) {
		    return getFilteredSamples();
		} else
		    return null;
    }
    
    private int availableCount = 0;
    
    /**
     * Counts whole frames of channel values plus separator; a partial frame is not counted.
     */
    public int getFrameCount() {
		availableCount = 0;
		availableCount = getAvailableCount();
		return availableCount / (HolterFrames.getChannelCount() + 1);
	
    }
    
    public int[] readLeadFrames(int windowingCount) {   	
		if (loadSamples(windowingCount)) {
		    return getLeadFrames();
		} else
		    return null;
    }
    
    /**
     * Runs on the Timer thread every 8 s and sends a heartbeat through the shared DeviceManager
     * while pollEnabled holds.
     */
    class PollTask extends TimerTask
    { 
    	@Override
    	public void run() {
    		if(pollEnabled)
    		{
    			DeviceManager.getInstance().sendBytes(HolterFrames.buildHeartbeat());
    		}  		
    	}      	
    }
    
    /**
     * Rewinding both positions empties the ring buffer, and the heartbeat stops; with frame
     * dropped, the getters below return empty strings or 0.
     */
    protected void reset() {
	    readPos = 0;
	    writePos = 0;
	    if(frame != null)
	    	frame = null;
	    if (null != timer) {
	    	timer.cancel();
	    	timer = null;        
	    }
	    if (pollTask != null) {
	    	pollTask = null;
	    }
	    
    }  
    
    /**
     * Each getter falls back to an empty string or 0 when there is no frame parser, as after
     * reset.
     */
    public String getModel() {
    	
    	return (frame != null) ? frame.getModel() : "";
    	
    }
    public String getVersion() {
     	
     	return (frame != null) ? frame.getVersion() : "";
     	
     }
    public int getBattery() {
    	
    	return (frame != null) ? frame.getBattery() : 0;
    	
     }
    public String getSerialNumber() {
  
     	return (frame != null) ? frame.getSerialNumber() : "";
     	
    }
}
