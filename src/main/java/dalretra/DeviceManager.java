/*
 * Drives one ECG acquisition device over Bluetooth or a USB serial port, keeping a single shared
 * instance that callers and HolterReader both reach through getInstance. connect records the
 * device type and channel layout, builds the matching reader (HolterReader for Holter,
 * EcgDataReceiver for Pcecg and UsbSerialPort) and starts the reader thread once. Command methods
 * build frames with HolterFrames or EcgParser and push them through sendBytes, which clears the
 * ready flag after each successful write. Query methods branch on deviceType and forward to the
 * active reader, while closeAll tears down every stream and lets later calls start fresh threads.
 */
package dalretra;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.serialport.SerialPort;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DeviceManager {
	//公有静态变量 
    public static DeviceManager instance = null;
	protected static DeviceType deviceType;
    /**
     * Static, so connect on any instance changes the lead layout seen by readSamples,
     * getChannelLabels and getChannelCount.
     */
    private static Channel channel;
    /**
     * Cleared by closeAll and set again by startPcSocket just before it starts the socket thread.
     */
    public static boolean running = true;
    protected  BluetoothSocket socket = null;
    protected  BluetoothAdapter adapter = null;
    int baudRate;
    private String logTag = "CommonSocket";
    String deviceAddress = null;
    protected BluetoothDevice device = null;   
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;  
    protected FileInputStream serialInput = null;
    protected FileOutputStream serialOutput = null;
    protected HolterReader holterReader = null;
    protected EcgDataReceiver pcecgReader = null;
    BufferedInputStream bufferedInput = null;
    byte[] buffer = null;
    private int available = 0;
    private int bytesPerSample = 0;
    private int sampleRate = 0;
    private int fullScale = 0;
    private int sampleLength = 0;
    private int leadCount = 0;
    Context context = null;
   
    Thread thread = null;
    /**
     * Set false only by closeAll in this class.
     */
    boolean alive = true;
    int retryCount = 0;
    Runnable readerTask = new CommonThreadTask(this);
    
    //USB相关
    SerialPort serialPort = null;
    Thread pcSocketThread = null;
    Runnable pcSocketTask = new PcSocketTask(this); 
    private String channelLabels = null;
    
    /**
     * sendBytes clears it after a successful write and sets it back on every path that sends
     * nothing.
     */
    protected boolean ready = true;//true说明可写，false阻塞状态。
    
    /**
     * An empty path keeps whatever serialPort already holds, so the call succeeds only if a port
     * was opened earlier; a SecurityException or IOException while opening prints the trace and
     * returns false.
     */
    final boolean openSerialPort(String path ,int baudRate){
    	try {
    		if (!path.equals("")) {
			    serialPort = new SerialPort(new File(path), baudRate);
        	}								
        	if(serialPort == null)
                	return false;	     
        	// The port's streams are cast to file streams; sendBytes writes through serialOutput.
        	serialInput = (FileInputStream) serialPort.getInputStream();
        	serialOutput = (FileOutputStream) serialPort.getOutputStream();
        	return true;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
    	
    }
	
    /**
     * Only Pcecg and UsbSerialPort devices get a handshake frame; a Holter gets nothing here.
     */
    protected void prepareDevice()
    {   	
    	if (deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    	{
    		byte[] handshake = EcgParser.buildHandshake();
    		sendBytes(handshake);    		
    	}

    	   	
    }
    
    protected void setContext(Context context)
    {
    	this.context = context;
    }
    

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    protected static DeviceManager getInstance()
    {
    	if( instance == null)
    	{
    		instance = new DeviceManager();
    	}
		return instance;
    	
    }
    
    protected void connect(String address ,DeviceType type ,Channel channel ,int baudRate)
    {
       	// channel is static, so this assignment goes to the class-wide field despite the this
       	// prefix.
       	this.channel = channel;
       	deviceType = type;	  
    	
    	// Drops the previous device and both readers so a reconnect never keeps one built for
    	// another type; the branches below rebuild only the one that matches.
    	if(device != null)
	    	device = null;
	    if(adapter != null)
	    	adapter = null;
    	if(holterReader != null){
    		holterReader = null;
    	}
    	if (pcecgReader != null){
    		pcecgReader = null;
    	}
    	deviceAddress = address;
    	// Bluetooth types resolve the remote device from the address; the serial type stores
    	// baudRate instead.
    	if(type != DeviceType.UsbSerialPort)
    	{
    		adapter = BluetoothAdapter.getDefaultAdapter();
	        device = adapter.getRemoteDevice(deviceAddress);
    	}else
    	{
    		this.baudRate = baudRate;
    	}
	    if(DeviceType.Holter == type)
		    holterReader = new HolterReader(context);
	    else if(DeviceType.Pcecg == type || type == DeviceType.UsbSerialPort)//两种类型的心电设备数据一样
	    	pcecgReader = new EcgDataReceiver(context);
	    
	    // The reader thread is created once; reconnecting while it exists reuses it, and only
	    // closeAll nulls the field so that a later connect starts a new one.
	    if(thread == null){
	    	thread = new Thread(readerTask ,"commonThread");
	    	thread.start();
	    }
    } 
    
    /**
	 * 开始或停止波形预览
	 */
    protected void setWaveform(boolean active)
    {
    	// Holter uses start and stop preview frames, Pcecg types use start and pause frames and
    	// log each change, and any other type sends nothing.
    	if(deviceType == DeviceType.Holter)
    	{
    		if(active)
    		{
    			byte[] reqPreview = HolterFrames.buildStartPreview();
    			sendBytes(reqPreview);
    		}
    		else
    		{
    			byte[] stopPreview = HolterFrames.buildStopPreview();	
    			sendBytes(stopPreview);   			
    		}
    	}
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    	{
    		if(active)
    		{
    			LogUtil.log(logTag,"开始PCECG波形预览");
    			byte[] pleaseStart = EcgParser.buildStartPreview();
    			sendBytes(pleaseStart);    			
    		}
    		else
    		{
    			LogUtil.log(logTag,"暂停PCECG波形预览");
    			byte[] pleasePause = EcgParser.buildPausePreview();
    			sendBytes(pleasePause);
    		}
    	}    	
    }
    
    /**
	 * 向设备发送命令集
	 */
    protected void sendBytes(byte[] buffer)
    {
    	// USB writes through serialOutput with an explicit flush; every other type writes to the
    	// Bluetooth outputStream and also needs the socket.
    	if(deviceType == DeviceType.UsbSerialPort)
    	{
    		// With no stream nothing is sent, so ready is restored rather than left waiting for a
    		// reply.
    		if(serialOutput == null){
    			setReady(true);
    			return;}
	    	try {	    		
	    		for(int i=0;i < buffer.length ;i++)
	    		{
	    		}
		    	serialOutput.write(buffer);
		    	serialOutput.flush();
	    	} catch (IOException e) {
		    	e.printStackTrace();
		    	// Nothing was sent, so no reply will come to wait for.
		    	setReady(true);
		    	return;
	    	}
    	}else
    	{
	    	if(outputStream == null || socket == null)
	    	{
    			setReady(true);
	    		return;}
	    	try {
		    	outputStream.write(buffer);
	    	} catch (IOException e) {
		    	e.printStackTrace();
		    	// Nothing was sent, so no reply will come to wait for.
		    	setReady(true);
		    	return;
	    	}
    	}
    	//发送后进入阻塞状态
    	setReady(false);
    }
       
    /**
     * NINE gives filtered samples for a Holter or plain samples from EcgDataReceiver, THIRTEEN
     * gives thirteen-lead frames; any other channel or type returns null.
     */
    protected int[] readSamples(int windowSize)
    {
    	int[] bytesData = null;
    	if(channel == Channel.NINE)
    	{
    		if(deviceType == DeviceType.Holter)
    		{
    			bytesData = holterReader.readFilteredSamples(windowSize);
    			return bytesData;
    		}
    		else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		{
    			bytesData = pcecgReader.readSamples(windowSize);
    			return bytesData;
    		}
    	}
    	else if(channel == Channel.THIRTEEN)
    	{
    		if(deviceType == DeviceType.Holter)
    		{
    			bytesData = holterReader.readLeadFrames(windowSize);
    			return bytesData;
    		}
    		else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		{
    			bytesData = pcecgReader.readLeadFrames(windowSize);   			
    			return bytesData;
    		}
    		
    	}
    	return null;
    }
    
    /**
     * 准备发数据
     * @param ready
     */
    protected void setReady(boolean ready)
    {
    	this.ready = ready;
    }
    
    /**
     * Bluetooth types also need a socket; UsbSerialPort checks only the two stream fields.
     */
    protected boolean isConnected(){
    	if(deviceType == DeviceType.UsbSerialPort)
    	{
    		return inputStream != null && outputStream != null? true:false;
    	}else
    	{
    		return socket != null && inputStream != null && outputStream != null ? true:false;
    	}
    }
    
    /**
     * The count is cached in available, so a type with no branch gets the last value returned.
     */
    protected int getAvailable(){
    	if(deviceType == DeviceType.Holter)
    	{
    		available = holterReader.getAvailableCount();
    	}
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    	{
    		available = pcecgReader.available();
    	}
    	return available;
    }
    
	/**
	 * 取得数据采样率
	 */
    protected int getSampleRate()
    {
    	// Pcecg types divide the reader's amplitude by 64 with integer division, e.g. 32000 gives
    	// 500; other types return the cached value.
    	if(deviceType == DeviceType.Holter)
    		sampleRate = HolterFrames.getSampleRate();
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
        	sampleRate = pcecgReader.getAmplitude()/64;
    	return sampleRate;
    }
    
	/**
	 * 取得单个导联满幅值
	 */
    protected int getFullScale()
    {
    	if(deviceType == DeviceType.Holter)
    		fullScale = HolterFrames.getFullScale();
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		fullScale = 32768;
    	return fullScale;
    }
    
    /**
	 * 取得怎样的一个或多个数据包算是一帧（如果从设备读取的是一帧数据就返回1，否则返回需要积累几个数据包才算是一帧）
	 */
    protected int getSampleLength()
    {
    	if(deviceType == DeviceType.Holter)
    		sampleLength = HolterFrames.getSampleLength(); 
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		sampleLength = pcecgReader.getStatus();
    	return sampleLength;
    }
    
	/**
	 * 取得Endian字节序
	 */
    protected int getBytesPerSample()
    {
    	// All three known types use two bytes per sample; any other type returns the cached value,
    	// 0 until set.
    	if(deviceType == DeviceType.Holter || deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		bytesPerSample = 2;
    	return bytesPerSample;
    }
        
    /**
     * NINE takes its labels from EcgDataReceiver's device id for Pcecg types or from a fixed
     * nine-label string for Holter, THIRTEEN always uses the fixed thirteen-label string, and any
     * other channel returns the previous value.
     */
    protected String getChannelLabels()
    {
    	if(channel == Channel.NINE)
    	{
    		if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    			channelLabels = pcecgReader.getDeviceId();
        	else if(deviceType == DeviceType.Holter)
        		channelLabels = "I II V1 V2 V3 V4 V5 V6 EVT";      	   	
    	}
    	else if(channel == Channel.THIRTEEN)
    	{
    		channelLabels = "I II III AVR AVL AVF V1 V2 V3 V4 V5 V6 EVT";
    	}
		return channelLabels;
    }

    /**
     * Any other channel returns the last cached count, 0 until set.
     */
    protected int getChannelCount(){
    	
    	if(channel == Channel.NINE)
    	{
    		leadCount = 9;
    		
    	}
    	else if(channel == Channel.THIRTEEN)
    	{
    		leadCount = 13;
    	}
    	
		return leadCount;
    }
    
    /**
     * For a Holter this asks for the serial number; HolterReader calls it after a valid
     * device-info reply, and the 0x30 reply then starts the waveform preview.
     */
    protected void requestInit()
    {
    	if(deviceType == DeviceType.Holter)
    	{
    		byte[] cmd = HolterFrames.buildSerialNumberRequest();
    		sendBytes(cmd);
    	}
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    	{
    		byte[] packed = EcgParser.buildInitRequest();
    		sendBytes(packed);
    	}
    }
    
    public String getDeviceId() {
    	String str = null;
    	if(deviceType == DeviceType.Holter)
    		str = holterReader.getModel();
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		str = pcecgReader.getSerial();
    	return str;
    }
    
    public String getVersion() {
    	String str = null;
    	if(deviceType == DeviceType.Holter)
    		str = holterReader.getVersion();
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		str = pcecgReader.getFirmware();
    	return str;
    }
    
    /**
     * Holter battery is shown as its decimal value, e.g. 85 becomes "85", and 0 becomes an empty
     * string; Pcecg types return the reader's hardware string in this slot.
     */
    public String getBattery() {
    	String str = null;
    	int number = 0;
    	if(deviceType == DeviceType.Holter)
    	{
    		number = holterReader.getBattery();
    		str = number != 0?String.valueOf(number):"";
    		} 
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		str = pcecgReader.getHardware();
    	return str;
    }
    
    public String getSerialNumber() {
    	String str = null;
    	if(deviceType == DeviceType.Holter)
    		str = holterReader.getSerialNumber();
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    		str = pcecgReader.getOwner();
    	return str;
    }
 
    /**
	 * 采样开始
	 */
    protected void startSampling()
    {    	
    	// For a Holter, sampling begins with a device-info request, which opens the reply chain in
    	// HolterReader.handleCommand; Pcecg types send a direct start frame.
    	if(deviceType == DeviceType.Holter)
    	{
    		byte[] bytesI = HolterFrames.buildDeviceInfoRequest();
    		sendBytes(bytesI);
    	}
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    	{
    		byte[] packet = EcgParser.buildStartSampling();
    		sendBytes(packet);
    	}
    }
  
    /**
	 * 发送停止采样命令
	 */
    protected void requestStop()
    {
    	// Only Pcecg types have a stop frame; for a Holter nothing is sent.
    	if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    	{    		    		
    		byte[] packed = EcgParser.buildStopSampling();
    		sendBytes(packed);
    	}
    } 
    
    /**
	 * 停止采样，清空缓冲区并关闭数据流
	 */
    protected void stopDevice()
    {
    	// Clears the active reader's buffers; for Pcecg types the serial port is also closed, but
    	// the field keeps the closed object.
    	if(deviceType == DeviceType.Holter) {
    		if(holterReader != null)
    			holterReader.reset();
    		}
    	if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    	{
    		if(pcecgReader!=null)
    			pcecgReader.reset();
    		if(serialPort!=null)	
    	    	serialPort.close();
    	}

    }
    
    protected void closeAll(){
    	// An IOException from any close lands in the catch and skips every later step, including
    	// nulling the thread fields and setReady(true).
    	try {
    		alive = false;
    		DeviceManager.running = false;
    		
	    	if(socket != null){
	    		socket.close();
	    		socket = null;
	    	}
	    	if(inputStream != null){
    			inputStream.close();
    			inputStream = null;}
	    	if(outputStream != null){
	    		outputStream.close();
	    		outputStream = null;}
	    	if(serialInput != null){
    			serialInput.close();
    			serialInput = null;}
	    	if(serialOutput != null){
	    		serialOutput.close();
	    		serialOutput = null;
        		System.gc();
	    	}
	    	if(bufferedInput != null){
	    		bufferedInput.close();
	    		bufferedInput = null;}
	    	if(buffer != null)
	    		buffer = null;
	    	if(pcecgReader != null)
	    		pcecgReader = null;
	    	if (serialPort != null) {
				serialPort.close();
				serialPort = null;
			}
	    	// Only the Holter poll timer is cancelled; holterReader itself stays assigned, unlike
	    	// pcecgReader.
	    	if(holterReader!=null && holterReader.timer != null)
    		{
	    		holterReader.timer.cancel();
    		} 
	    	// Nulling both thread fields lets connect and startPcSocket create fresh threads on
	    	// their next call.
	    	thread = null;
	    	pcSocketThread = null;
	    	setReady(true);
    	} catch (IOException ex) {
    		ex.printStackTrace();
    	}
    	
    }
    
    protected boolean isReady()
    {
    	return this.ready;
    }
    
    protected void startWaveform()
    {
    	if(deviceType == DeviceType.Holter)
    	{
    		byte[] reqPreview = HolterFrames.buildStartPreview();
    		sendBytes(reqPreview);
    	}
    	else if(deviceType == DeviceType.Pcecg || deviceType == DeviceType.UsbSerialPort)
    	{
    		byte[] pleaseStart = EcgParser.buildStartPreview();
			sendBytes(pleaseStart); 
    	}
    }
    
    /**
     * A socket thread is started only when none exists, with running set true before it starts.
     */
    protected void startPcSocket()
    {
    	if(pcSocketThread == null)
    	{
    		DeviceManager.running = true;
        	pcSocketThread = new Thread(pcSocketTask, "PCsocketThread");
        	pcSocketThread.start();
    	}
    	    	
    }
    
    
    
    private void clearLabel(String labels){}
    
}
