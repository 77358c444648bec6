package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reader-side API for the UHF module. Each method builds one text command, and most wait on its
 * reply.
 */
public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx, KDCConnectionObserver.HandleDataListener, KDCConnectionObserver.ScanListener, KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener {

    private boolean isUniqueUhfEnabled;
    private KDCDeviceInfo kdcDeviceInfo;
    private Map<String, String> uniqueUhfData;

    public KDCConstants.UHFModuleType GetUHFModuleType(){
        if(IsUHFSupported()){
            KDCCommandResult result = execCommand(new KDCCommand("GRUm"));
            if(result.getStatus()){
            return KDCConstants.UHFModuleType.getModuleType(KDCConverter.ToInt32Ex(result.getRawResult()));
            }
        }

        // Returns null when UHF is unsupported or the command fails.
        return null;
    }

    public int GetUHFPowerLevelEx(){
        // Returns -1 when UHF is unsupported or the command fails, so the caller cannot tell the
        // two cases apart.
        int powerLevel = -1;
        if(IsUHFSupported()){
            KDCCommandResult result = execCommand(new KDCCommand("GRUIG"));
            if(result.getStatus()) {
                powerLevel = KDCConverter.ToInt32Ex(result.getRawResult());
            }
        }

        return powerLevel;
    }

    /**
     * Unlike the other setters, this one checks only that kdcDeviceInfo reports a UHF module
     * attached. It waits up to 5000 ms for the reply.
     */
    public boolean SetUHFPowerLevelEx(int powerLevel){
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(uhfAttached){
            return execCommand(new KDCCommand("GRUIS", powerLevel).setTerminator("#").setWaitTime(5000)).getStatus();
        }else {
            return false;
        }
    }

    public int GetUHFPowerTimeout(){
        // Returns -1 when UHF is unsupported or the command fails.
        int timeout = -1;
        if(IsUHFSupported()){
            KDCCommandResult result = execCommand(new KDCCommand("GRUzG"));
            if(result.getStatus()) {
                timeout = KDCConverter.ToInt32(result.getRawResult());
            }
        }

        return timeout;
    }

    public boolean SetUHFPowerTimeout(int timeout){
        if(IsUHFSupported()){
            return execCommand(new KDCCommand("GRUzS", timeout).setTerminator("#").setWaitTime(5000)).getStatus();
        }else {
            return false;
        }
    }


    /******************************
     Read Length & Address
     ******************************/

    public int GetUHFReadTIDLength(){
        if(!IsUHFSupported()){
            return -1;
        }
        int length = -1;
        KDCCommandResult result = execCommand(new KDCCommand("GRUXG"));
        if(result.getStatus()){
            length = KDCConverter.ToInt32(result.getRawResult());
        }

        return length;
    }

    public boolean SetUHFReadTIDLength(int length){
        boolean status = false;
        if(!IsUHFSupported()){
            return false;
        }

        // Out-of-range lengths are clamped to 0..31 instead of being rejected.
        int maxLength = 31;
        if(length < 0) length = 0;
        else if (length > maxLength) length = maxLength;

        status = execCommand(new KDCCommand("GRUXS", length).setTerminator("#")).getStatus();

        return status;
    }

    public int GetUHFReadTIDAddress(){
        if(!IsUHFSupported()){
            return -1;
        }
        int address = -1;
        KDCCommandResult result = execCommand(new KDCCommand("GRUJG"));
        if(result.getStatus()){
            address = KDCConverter.ToInt32(result.getRawResult());
        }

        return address;
    }

    public boolean SetUHFReadTIDAddress(int address){
        boolean status = false;
        if(!IsUHFSupported()){
            return false;
        }

        // Out-of-range addresses are clamped to 0..31 instead of being rejected.
        int maxAddress = 31;
        if(address < 0) address = 0;
        else if (address > maxAddress) address = maxAddress;

        status = execCommand(new KDCCommand("GRUJS", address).setTerminator("#")).getStatus();
        return status;
    }

    /******************************
     Session Control
     ******************************/

    public boolean IsUHFAutoSessionControlEnabled(){
        if(!IsUHFSupported()){
            return false;
        }
        return KDCConverter.ToBoolean(execCommand(new KDCCommand("GRUkG")).getRawResult());
    }
    public boolean EnableUHFAutoSessionControl(boolean enable){
        if(!IsUHFSupported()){
            return false;
        }
        return execCommand(new KDCCommand("GRUkS", enable)).getStatus();
    }


    public int GetUHFAutoSessionControlTimeout(){
        if(!IsUHFSupported()){
            return -1;
        }
        int time = -1;
        KDCCommandResult result = execCommand(new KDCCommand("GRUjG"));
        if(result.getStatus()){
            time = KDCConverter.ToInt32(result.getRawResult());
        }

        return time;
    }

    public boolean SetUHFAutoSessionControlTimeout(int time){
        if(!IsUHFSupported()){
            return false;
        }
        // Out-of-range times are clamped to 1..600 instead of being rejected.
        int minTime = 1;
        int maxTime = 600;
        if(time < minTime) time = minTime;
        else if (time > maxTime) time = maxTime;


        return execCommand(new KDCCommand("GRUjS", time).setTerminator("#")).getStatus();
    }


    /******************************
     Unique Tag List
     ******************************/
    public boolean SendUHFUniqueTag(KDCConstants.UHFUniqueType type){
        boolean status = false;
        if(!IsConnected()){
            return status;
        }

        if(!IsUHFSupported()){
            return status;
        }

        // Collected unique data is cleared even when the data type change below fails.
        uniqueUhfData.clear();

        KDCConstants.UHFDataType dataType = null;

        // Any other type turns unique mode off and returns true without a device command.
        switch (type){
            case EPC:
                dataType = KDCConstants.UHFDataType.EPC;
                break;

            case TID:
                dataType = KDCConstants.UHFDataType.TID;
                break;

            case EPC_TID:
                dataType = KDCConstants.UHFDataType.EPC_TID;
                break;
            default:
                isUniqueUhfEnabled = false;
                status = true;
                break;
        }

        if(dataType != null){
            status = SetUHFDataType(dataType);

            // On failure isUniqueUhfEnabled keeps its previous value.
            if(status){
                isUniqueUhfEnabled = true;
            }
        }

        return status;
    }

    /**
     * This clears only the stored data and leaves isUniqueUhfEnabled as it is.
     */
    public void ClearUHFUniqueTag(){
        uniqueUhfData.clear();
    }

    /******************************
     UHF Module Version
     ******************************/

    public String GetUHFModuleVersion(){
        if(!(IsUHFSupported() && this.IsUHFModuleAttached())){
            return null;
        }

        String version = null;
        KDCCommandResult result = execCommand(new KDCCommand("GRUv"));
        if(result.getStatus()){
            version = result.getResult();

            // Prefixes the trimmed reply with "1.", so " 23 " becomes "1.23". An empty reply is
            // returned unchanged.
            if((version != null) && (!version.isEmpty())){
                version = "1." + version.trim();
            }
        }

        return version;
    }

    /******************************
     User Read Write
     ******************************/
    public boolean StartUHFUserReadWriteMode(){
        boolean status = false;
        if(!IsUHFSupported()){
            return status;
        }

        status = execCommand(new KDCCommand("GRUUS", true)).getStatus();
        return status;
    }

    public boolean FinishUHFUserReadWriteMode(){
        boolean status = false;
        if(!IsUHFSupported()){
            return status;
        }

        status = execCommand(new KDCCommand("GRUUS", false)).getStatus();
        return status;
    }


    /******************************************************
     * inventoryMode
     *****************************************************/

    public ArrayList<byte[]> GetUHFTagList(int timeout, UHFStatus status) {
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());
        ArrayList<byte[]> tagList = null;
        String result1 = "";

        if(status == null){
            status = new UHFStatus();
        }

        // Preset to 256. It stays 256 when the input is rejected or no UHF reader is attached.
        status.setErrorCode(256);

        //check data format
        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached){
            int time = 0;

            int maxTime = 255;

            // Converts timeout from milliseconds to tenths of a second and clamps it to 0..255.
            // For example, 3000 ms sends "30", and 30000 ms sends "255".
            time = timeout / 100;

            time = (time > maxTime) ? maxTime : time;
            time = (time < 0) ? 0 : time;

            String sTimeout = Integer.toString(time);


            // The reply wait is the full requested timeout plus 8000 ms, and it uses the unclamped
            // timeout.
            int wait = timeout + 8000;
            KDCCommandResult result = execCommand(new KDCCommand("GRUK", sTimeout).setTerminator("#").setWaitTime(wait));

            if(parseUHFResponseHeader(result, status)){

                if(status.GetErrorCode() == 0){
                    try{
                        // The first 5 characters are skipped as header. A shorter response is
                        // caught and leaves tagList null.
                        result1 = result.getResult().substring(5);

                        String[] tags;

                        tags = result1.split(";");
                        // The HashSet drops duplicate tags, so the returned list has no fixed
                        // order.
                        HashSet<String> tagSet = new HashSet<String>();
                        Collections.addAll(tagSet, tags);

                        tagList = new ArrayList<byte[]>();
                        for(String s : tagSet){
                            // Empty entries, such as one from a leading or doubled ";", are
                            // skipped.
                            if(!s.isEmpty()){
                                // In HEX_DECIMAL format the hex text itself is returned as bytes.
                                // Otherwise it is converted to binary.
                                if(hexDataFormat){
                                    byte[] data = s.getBytes();
                                    tagList.add(data);
                                }else {
                                    tagList.add(KDCConverter.ASCIIHexString2HexArray(s));
                                }
                            }
                        }
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            }

            // When no response was processed, the code stays 256. Otherwise an empty or missing
            // list is reported as 128.
            if(status.GetErrorCode() != 256){
                if((tagList == null) || tagList.isEmpty()){
                    status.setErrorCode(128);
                }
            }
        }


        return tagList;
    }


    public boolean SelectUHFTag(byte[] tag, UHFStatus status) {
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (tag.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached){
            String stringTag = "";

            if(hexDataFormat){
                stringTag = new String(tag);
            }else {
                stringTag = KDCConverter.ToHexString(tag);
            }

            // Pads the tag to whole words of 4 hex characters by appending 4 - remainder zeros.
            // For example, "ABCDEF" becomes "ABCDEF00". The tag is not cut to 8 characters here.
            int remainder = stringTag.length() % 4;
            if(remainder != 0){
                StringBuilder sb = new StringBuilder(stringTag);
                for(int i = remainder; i < 4; i++){
                    sb.append("0");
                }
                stringTag = sb.toString();
            }


            KDCCommandResult r = execCommand(new KDCCommand("GRUT", stringTag).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }

        }

        return result;
    }


    public byte[] ReadUHFTagMemory(byte[] tag, KDCConstants.UHFMemoryBank memory, int address, int length, UHFStatus status) {
        byte[] result = null;

        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (tag.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached) {
            // The bank number is the enum ordinal, so reordering UHFMemoryBank constants changes
            // what is sent. Address and length are masked to 16 bits, so -1 becomes "FFFF".
            String bankId = String.format(Locale.US, "%02X", memory.ordinal() & 0xFF);
            String startAddr = String.format(Locale.US, "%04X", address & 0xFFFF);
            String readLength = String.format(Locale.US, "%04X", length & 0xFFFF);

            String stringTag = "";
            if(hexDataFormat){
                stringTag = new String(tag);
            }else {
                stringTag = KDCConverter.ToHexString(tag);
            }

            // The tag field is exactly 8 hex characters. Longer tags are cut and shorter ones are
            // right-padded with "0".
            if(stringTag.length() > 8){
                stringTag = stringTag.substring(0, 8);
            }else if(stringTag.length() < 8){
                StringBuilder sb = new StringBuilder(stringTag);
                for(int i = stringTag.length(); i < 8; i++){
                    sb.append("0");
                }
                stringTag = sb.toString();
            }

            String command = String.format(Locale.US, "%s;%s;%s;%s", stringTag, bankId, startAddr, readLength);

            KDCCommandResult r = execCommand(new KDCCommand("GRUR", command).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    try{
                        // The first 5 characters of the response are skipped as header. A shorter
                        // response is caught and the method returns null.
                        String data = r.getResult().substring(5);
                        result = hexDataFormat ? data.getBytes() : KDCConverter.ASCIIHexString2HexArray(data);
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            }
        }


        return result;
    }


    public boolean WriteUHFTagMemory(byte[] tag, KDCConstants.UHFMemoryBank memory, int address, int length, byte[] data, UHFStatus status) {
        boolean result = false;

        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (data == null) ||(tag.length == 0) || (data.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached) {
            String strEPC = "";
            if(hexDataFormat){
                strEPC = new String(tag);
            }else {
                strEPC = KDCConverter.ToHexString(tag);
            }


            String strData = "";
            if(hexDataFormat){
                strData = new String(data);
            }else {
                strData = KDCConverter.ToHexString(data);
            }


            // The bank number is the enum ordinal, so reordering UHFMemoryBank constants changes
            // what is sent. Negative addresses wrap, so -1 becomes "FFFF".
            String bankId = String.format(Locale.US, "%02X", memory.ordinal() & 0xFF);
            String startAddr = String.format(Locale.US, "%04X", address & 0xFFFF);

            // Only the first 8 hex characters (4 bytes) of the tag are sent. Shorter tags are
            // right-padded with "0".
            if(strEPC.length() > 8){
                strEPC = strEPC.substring(0, 8);
            }else if(strEPC.length() < 8){
                StringBuilder sb = new StringBuilder(strEPC);
                for(int i = strEPC.length(); i < 8; i++){
                    sb.append("0");
                }
                strEPC = sb.toString();
            }

            // Pads the data to whole words of 4 hex characters. For example, "ABCDEF" becomes
            // "ABCDEF00".
            int reminder = strData.length() % 4;

            if(reminder != 0){
                StringBuilder sb = new StringBuilder(strData);
                for(int i = reminder; i < 4; i++){
                    sb.append("0");
                }
                strData = sb.toString();
            }

            // length is in words (4 hex characters each)
            if(length != 0){
                int maxWriteLength = length * 4;

                if(maxWriteLength < strData.length()){
                    strData = strData.substring(0, maxWriteLength);
                }else if(maxWriteLength > strData.length()){
                    length = (strData.length() / 4);
                }
            }

            String stringWriteLenth = String.format(Locale.US, "%04X", length & 0xFFFF);

            String command = String.format(Locale.US, "%s;%s;%s;%s;%s", strEPC, bankId, startAddr, stringWriteLenth, strData);

            KDCCommandResult r = execCommand(new KDCCommand("GRUW", command).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean SetUHFTagLock(byte[] tag, int lock, UHFStatus status) {
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (tag.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached){
            String stringTag = "";

            if(hexDataFormat){
                stringTag = new String(tag);
            }else {
                stringTag = KDCConverter.ToHexString(tag);
            }

            if(stringTag.length() > 8){
                stringTag = stringTag.substring(0, 8);
            }else if(stringTag.length() < 8){
                StringBuilder sb = new StringBuilder(stringTag);
                for(int i = stringTag.length(); i < 8; i++){
                    sb.append("0");
                }
                stringTag = sb.toString();
            }

            // The lock value is masked to 24 bits and sent as 6 hex digits. For example, 0x1234567
            // becomes "234567".
            String strLock = String.format(Locale.US, "%06X", lock & 0xFFFFFF);

            String commandString = String.format(Locale.US, "%s;%s", stringTag, strLock);

            KDCCommandResult r = execCommand(new KDCCommand("GRUL", commandString).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }

        return result;
    }


    public boolean KillUHFTag(byte[] tag, UHFStatus status) {
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((tag == null) || (tag.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached){
            String stringTag = "";

            if(hexDataFormat){
                stringTag = new String(tag);
            }else {
                stringTag = KDCConverter.ToHexString(tag);
            }

            if(stringTag.length() > 8){
                stringTag = stringTag.substring(0, 8);
            }else if(stringTag.length() < 8){
                StringBuilder sb = new StringBuilder(stringTag);
                for(int i = stringTag.length(); i < 8; i++){
                    sb.append("0");
                }
                stringTag = sb.toString();
            }

            KDCCommandResult r = execCommand(new KDCCommand("GRUZ", stringTag).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean SetUHFUntraceable(int truncate, int pointer, int maskLength, int accessPassword, int killPassword, byte[] mask, UHFStatus status){
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        List<Integer> params = new ArrayList<Integer>();

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((mask == null) || (mask.length == 0)){
            return result;
        }

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;


        params.add(truncate);
        params.add(pointer);
        params.add(maskLength);
        params.add(accessPassword);
        params.add(killPassword);

        if(uhfAttached){
            StringBuilder sb = new StringBuilder();

            // Only the low 8 bits of each value are sent, including both passwords. For example,
            // 0x12345678 is sent as the byte 0x78.
            for (Integer i : params){
                sb.append(KDCConverter.ToHexString(i & 0xFF));
                sb.append(";");
            }


            String stringMask = "";

            if(hexDataFormat){
                stringMask = new String(mask);
            }else {
                stringMask = KDCConverter.ToHexString(mask);
            }

            // The mask field is exactly 8 hex characters. Longer masks are cut and shorter ones
            // are right-padded with "0".
            if(stringMask.length() > 8){
                stringMask = stringMask.substring(0, 8);
            }else if(stringMask.length() < 8){
                StringBuilder sm = new StringBuilder(stringMask);
                for(int i = stringMask.length(); i < 8; i++){
                    sm.append("0");
                }
                stringMask = sm.toString();
            }

            sb.append(stringMask);

            KDCCommandResult r = execCommand(new KDCCommand("GRUS", sb.toString()).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }


        return result;
    }


    /**
     * The mask check below runs before the attachment check and returns false with the error code
     * still 256. Only the low 8 bits of target, action, the bank ordinal and maskLength reach the
     * command; pointer is sent as four bytes.
     */
    public boolean SetUHFSelectParameter(int target, int action, KDCConstants.UHFMemoryBank memoryBank, int pointer, int maskLength, byte[] mask, boolean trancate, UHFStatus status){
        boolean result = false;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());


        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);

        if((memoryBank == null) || (mask == null)){
            return result;
        }



        StringBuilder sb = new StringBuilder();

        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;
        int maskMaxLengthBits;

        if(hexDataFormat){
            maskMaxLengthBits = 0x0200;
        }else {
            maskMaxLengthBits = 0x0100;
        }

        // Both limits allow the same 256-bit mask. In HEX_DECIMAL format each byte is one hex
        // character (4 bits), so 0x0200 / 8 = 64 characters = 32 data bytes. In the other format
        // each byte is 8 bits, so 0x0100 / 8 = 32 bytes.
        if((mask.length * 8) > maskMaxLengthBits){
            return false;
        }


        if(uhfAttached){
            String stringMask = "";

            if(hexDataFormat){
                stringMask = new String(mask);
            }else {
                stringMask = KDCConverter.ToHexString(mask);
            }

            // Pads an odd-length mask to whole bytes with one trailing "0", so "ABC" becomes
            // "ABC0".
            int remindr = stringMask.length() % 2;

            if(remindr != 0){
                sb.setLength(0);
                sb.trimToSize();
                sb.append(stringMask);

                for(int i = remindr; i < 2; i++){
                    sb.append("0");
                }
                stringMask = sb.toString();
            }

            // Converts maskLength from bits to hex characters, rounding up to whole bytes. For
            // example, 12 bits becomes 2 bytes, which is 4 characters.
            int lengthBytes = (maskLength / 8);
            if((maskLength % 8) != 0){
                ++lengthBytes;
            }
            lengthBytes *= 2; //hex string.

            // A shorter mask lowers maskLength to what it holds. For example, mask "AB" with
            // maskLength 16 gives 8. A longer mask is cut to maskLength. A maskLength of 0 leaves
            // both unchanged.
            if(lengthBytes != 0){
                if(lengthBytes > stringMask.length()){
                    maskLength = (stringMask.length() * 8)/2;
                }else if(lengthBytes < stringMask.length()){
                    stringMask = stringMask.substring(0, lengthBytes);
                }
            }


            sb.setLength(0);
            sb.trimToSize();
            sb.append(KDCConverter.ToHexString(target & 0xFF)).append(";")
                    .append(KDCConverter.ToHexString(action & 0xFF)).append(";")
                    .append(KDCConverter.ToHexString(memoryBank.ordinal() & 0xFF)).append(";")
                    .append(KDCConverter.ToHexString(KDCConverter.To4ByteArray(pointer))).append(";")
                    .append(KDCConverter.ToHexString(maskLength & 0xFF)).append(";")
                    .append(stringMask).append(";")
                    .append(KDCConverter.ToHexString(trancate ? 1 : 0));

            KDCCommandResult r = execCommand(new KDCCommand("GRUES", sb.toString()).setTerminator("#").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    result = true;
                }
            }
        }


        return result;
    }

    public UHFResult GetUHFSelectParameter(UHFStatus status){
        UHFResult result = null;
        KDCDeviceInfo device = this.kdcDeviceInfo;

        boolean uhfAttached = (device != null) && (device.isUHFAttached());

        if(status == null){
            status = new UHFStatus();
        }

        status.setErrorCode(256);


        boolean hexDataFormat = (status.GetUHFDataFormat() == KDCConstants.UHFDataFormat.HEX_DECIMAL) ? true : false;

        if(uhfAttached) {

            KDCCommandResult r = execCommand(new KDCCommand("GRUEG").setWaitTime((8000)));

            if(parseUHFResponseHeader(r, status)){
                if(status.GetErrorCode() == 0){
                    try{
                        // The fields are target;action;bank;pointer;maskLength;mask;truncate, all
                        // parsed as hex after the 5-character header.
                        String[] tmp = r.getResult().substring(5).split(";");
                        int target = 0;
                        int action = 0;
                        KDCConstants.UHFMemoryBank memoryBank = null;
                        int pointer = 0;
                        int maskLength = 0;
                        byte[] mask = null;
                        boolean trancate = false;

                        // A reply with fewer than 7 fields returns null, and so does a field that
                        // is not valid hex.
                        if(tmp.length < 7){
                            return result;
                        }else {
                            target = Integer.valueOf(tmp[0], 16);
                            action = Integer.valueOf(tmp[1], 16);
                            memoryBank = KDCConstants.UHFMemoryBank.getMemoryBank(Integer.valueOf(tmp[2], 16));
                            pointer = Integer.valueOf(tmp[3], 16);
                            maskLength = Integer.valueOf(tmp[4], 16);
                            trancate = KDCConverter.ToBoolean(tmp[6].getBytes());

                            // The mask is returned in the same form as the caller's data format.
                            if(hexDataFormat){
                                mask = tmp[5].getBytes();
                            }else {
                                mask = KDCConverter.ASCIIHexString2HexArray(tmp[5]);
                            }

                            result = new UHFResult();
                            result.setSelectParameter(new UHFResult.SelectParameter(target, action, memoryBank, pointer, maskLength, mask, trancate));
                        }

                    }catch (NumberFormatException | NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }
}
