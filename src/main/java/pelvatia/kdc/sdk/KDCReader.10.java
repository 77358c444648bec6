package pelvatia.kdc.sdk;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Provides methods to control POS functions of the reader device connected to the host device
 */
public class KDCReader implements KDCConnectionObserver.ConnectionStateListenerEx, KDCConnectionObserver.HandleDataListener, KDCConnectionObserver.ScanListener, KDCConnectionObserver.ErrorListener, KDCConnectionAgentListener
{
    /**
     * @A get beep setting command will be sent.
     */
    public KPOSResult GetBeepSound_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        // A nonzero execution state is returned as the result code, and no command is sent.
        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
           KPOSCommandResult kcr = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17954)));

           byte[] rawResult = kcr.getRawResult();
           if(rawResult != null)
           {
               // Every response carries its result code at offset 10, and the payload starts at
               // 12. A null response or one shorter than 12 bytes is reported as code 1.
               if(rawResult.length >= 12)
               {
                   kposResult.setResultCode(rawResult, 10);
                   if (kposResult.GetResultCode() == 0)
                   {
                       // If the reader reports success but sends fewer than 18 bytes, the six beep
                       // fields stay unset while the result code remains 0.
                       if (rawResult.length >= 18)
                       {
                           kposResult.setKeytoneVolume((short)rawResult[12]);
                           kposResult.setBeepVolume((short)rawResult[13]);
                           kposResult.setBeepSoundFlag((short)rawResult[14]);
                           kposResult.setBeepOnPowerOnEvent((short)rawResult[15]);
                           kposResult.setBeepOnBarcodeScanEvent((short)rawResult[16]);
                           kposResult.setBeepOnConnectionEvent((short)rawResult[17]);
                       }
                   }
               }
               else
                   kposResult.setResultCode(1);
           }
           else
           {
               kposResult.setResultCode(1);
           }
        }

        return kposResult;
    }

    /**
     * @A on-screen keypad display command will be sent.
     *
     * @param keypadOnScreen Specifies whether to enable the on-screen keypad setting menu items. Set {@code true} to enable the on-screen keypad setting menu items. Otherwise, {@code false}.
     */
    public int SetKeypadMenuEntry_POS(boolean keypadOnScreen)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[1];
        // The setting travels as a single byte, 0x01 to enable and 0x00 to disable.
        param[0] = (byte)(keypadOnScreen ? 0x01 : 0x00);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17960), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A set datetime command will be sent. System calendar will be referred.
     */
    public int SyncDateTime_POS()
    {
        // The current system time in the default time zone is what gets sent.
        return setDateTime_POS(Calendar.getInstance());
    }

    /**
     * @A set datetime command will be sent.
     */
    private int setDateTime_POS(Calendar datetime)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[6];
        int year = 0;
        int month = 0;
        int day = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        // All six fields come from the same Calendar instance, so they describe a single moment.
        year = datetime.get(Calendar.YEAR);
        month = datetime.get(Calendar.MONTH);
        day = datetime.get(Calendar.DATE);
        hours = datetime.get(Calendar.HOUR_OF_DAY);
        minutes = datetime.get(Calendar.MINUTE);
        seconds = datetime.get(Calendar.SECOND);

        // The year travels as a single byte offset from 2000, so only years 2000 to 2099 fit.
        // Years outside that range return 514 without sending anything.
        if (year < 2000 || year > 2099)
            return 514;

        param[0] = (byte)((year-2000) & 0xff);
        // Calendar.MONTH is zero-based, so 1 is added to send months as 1 to 12.
        param[1] = (byte)((month+1) & 0xff);
        param[2] = (byte)(day & 0xff);
        param[3] = (byte)(hours & 0xff);
        param[4] = (byte)(minutes & 0xff);
        param[5] = (byte)(seconds & 0xff);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17965), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A get datetime command will be sent.
     */
    public KPOSResult GetDateTime_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17966));

            KPOSCommandResult kcr = execCommand(command);
            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // As in the other getters, a short success response leaves the date and
                        // time unset with result code 0.
                        if (rawResult.length >= 18)
                            kposResult.setDateTime(rawResult[12], rawResult[13], rawResult[14], rawResult[15], rawResult[16], rawResult[17]);
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A battery check command will be periodically sent.
     *
     * @param seconds The interval (seconds) between the battery level checks, 1 to 3600.
     * @param option  The feedback level to be provided with each interval.
     */
    public int EnableBatteryAlarm_POS(short seconds, short option)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // Only intervals from 1 to 3600 seconds are sent. Zero or negative values, and values
        // above 3600, return 514.
        if ((seconds <= 0) || (seconds > 3600))
            return 514;

        byte[] param = new byte[3];
        // The interval is sent big-endian in 2 bytes; for example, 3600 becomes 0x0E 0x10.
        param[0] = (byte)((seconds >> 8) & 0xff);
        param[1] = (byte)(seconds & 0xff);
        // Only the low byte of option is sent.
        param[2] = (byte)(option & 0xff);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17927), param);

        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A disable battery check.<br>
     */
    public int DisableBatteryAlarm_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17928));

        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A read data command will be sent.
     */
    public int ReadData_POS(short typeDebit, short typeSwipe, short typeEmv, short cashback, boolean messageFlag)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // The 7-byte layout is typeDebit (2 bytes, big-endian), typeSwipe (1 byte), typeEmv (2
        // bytes, big-endian), cashback (1 byte) and the message flag. Only the low byte of
        // typeSwipe and of cashback is kept.
        byte[] param = new byte[7];
        param[0] = (byte)((typeDebit >> 8) & 0xff);
        param[1] = (byte)(typeDebit & 0xff);
        param[2] = (byte)(typeSwipe & 0xff);
        param[3] = (byte)((typeEmv >> 8) & 0xff);
        param[4] = (byte)(typeEmv & 0xff);
        param[5] = (byte)(cashback & 0xff);
        param[6] = (byte)(messageFlag ? 0x01 : 0x00);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16645), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A command to cancel reading data will be sent.
     */
    public int CancelReadData_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16646));
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A find my KDC command will be sent.
     */
    public int FindMyKDC_POS(short timeout)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[1];
        // Only the low byte of timeout is sent, so values above 255 wrap; for example, 300 becomes
        // 44.
        param[0] = (byte)(timeout & 0xff);
        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16650), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A display message command will be sent.
     */
    public int SetDisplayMessage_POS(String message1, String message2, String message3, String message4, short timeout)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // After the 2-byte big-endian timeout, the buffer leaves 56 bytes for the four message
        // lines.
        byte[] param = new byte[58];
        int index = 0;

        param[index++] = (byte)((timeout >> 8) & 0xff);
        param[index++] = (byte)(timeout & 0xff);
        // each call writes one message line and returns the next write position
        index = setMessageParam(message1, 0, param, index, null);
        index = setMessageParam(message2, 0, param, index, null);
        index = setMessageParam(message3, 0, param, index, null);
        // The position after the last line is not needed, so its return value is dropped.
        setMessageParam(message4, 0, param, index, null);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16652), param);
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A clear display command will be sent.
     */
    public int ClearDisplay_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16642));
        KPOSCommandResult kcr = execCommand(command);

        return kcr.getResultCode();
    }

    /**
     * @A enable keypad command will be sent.
     *
     * @param option It specifies what data to send via Event, 1 to 4.
     * @param startPos up to 13
     * @param timeout keypad timeout
     */
    public int EnableKeypad_POS(short option, short startPos, boolean echo, boolean enableCL, short timeout)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // option must be 1 to 4 and startPos at most 13. Otherwise 514 is returned and nothing is
        // sent.
        if (option < 1 || option > 4)
            return 514;
        if (startPos > 13)
            return 514;

        byte[] param = new byte[6];
        param[0] = (byte)(option & 0xff);
        param[1] = (byte)(startPos & 0xff);
        // The echo and contactless flags are each sent as one byte, 0x01 or 0x00.
        param[2] = (byte)(echo ? 0x01 : 0x00);
        param[3] = (byte)(enableCL ? 0x01 : 0x00);
        // The keypad timeout is sent as 2 bytes, high byte first.
        param[4] = (byte)((timeout >> 8) & 0xff);
        param[5] = (byte)(timeout & 0xff);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16653), param);
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A enable keypad event only command will be sent.
     */
    public int EnableKeypadEventOnly_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;


        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16654));
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A disable keypad command will be sent.
     */
    public int DisableKeypad_POS(boolean echoOn)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[1];
        // The echo setting is sent as a single byte, 0x01 or 0x00.
        param[0] = (byte)(echoOn ? 0x01 : 0x00);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16655), param);
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A EMV CL command will be sent.
     */
    public int ReadEmvCLCard_POS(short mode, short transactionNumber, short otherAmount, int amountNumber, int ratePercentageNumber, short countryDegreeNumber, short degreeNumber)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        // The 16-byte layout is degreeNumber (2 bytes, big-endian), mode, transactionNumber,
        // otherAmount (low byte each), amountNumber at 5 to 8, ratePercentageNumber at 9 to 12 and
        // countryDegreeNumber at 13.
        byte[] param = new byte[16];
        param[0] = (byte)((degreeNumber >> 8) & 0xff);
        param[1] = (byte)(degreeNumber & 0xff);
        param[2] = (byte)(mode & 0xff);
        param[3] = (byte)(transactionNumber & 0xff);
        param[4] = (byte)(otherAmount & 0xff);
        System.arraycopy(KDCConverter.To4ByteArray(amountNumber), 0, param, 5, 4);
        System.arraycopy(KDCConverter.To4ByteArray(ratePercentageNumber), 0, param, 9, 4);
        param[13] = (byte)(countryDegreeNumber & 0xff);
        // Bytes 14 and 15 are always sent as zero.
        param[14] = (byte)0;
        param[15] = (byte)0;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20491), param);
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A command to stop waiting EMV CL Event will be sent.
     */
    public int StopEmvCLTransaction_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20493));
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A (POS Command) Begin RKL Mode
     *
     * @param typeEncKey {@code 1} or {@code 2}
     */
    public int BeginRKLMode_POS(short typeEncKey)
    {
        // The key type is validated before the execution state, so an invalid type returns 514
        // whatever the reader state.
        if ((typeEncKey != 1) && (typeEncKey != 2))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        byte[] param = new byte[1];
        param[0] = (byte)(typeEncKey & 0xff);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18177), param);
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A (POS Command) End RKL Mode
     */
    public int EndRKLMode_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18178));
        KPOSCommandResult kcr = execCommand(command);
        return kcr.getResultCode();
    }

    /**
     * @A (POS Command) Get serial number and Signature
     */
    public KPOSResult GetRKLSerialNumberAndSignature_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18179));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // A successful response must hold a 6-byte serial number at offset 12 and
                        // a 512-byte signature at offset 18, which is 530 bytes in all. Anything
                        // shorter is reported as code 1.
                        if (rawResult.length < 18 + 512)
                            kposResult.setResultCode(1);
                        else
                        {
                            byte[] temp = new byte[6];
                            System.arraycopy(rawResult, 12, temp, 0, 6);
                            kposResult.setRKLSerialNumber(temp, 6);

                            byte[] temp2 = new byte[512];
                            System.arraycopy(rawResult, 18, temp2, 0, 512);
                            kposResult.setRKLSerialNumberSignature(temp2);
                        }
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Get KDC Public RSA Key and Signature
     */
    public KPOSResult GetKDCPublicKeyAndSignature_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18180));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        int skip = 12;
                        // The response is a 2-byte key length at offset 12, then the key, then a
                        // 512-byte signature, so at least 526 bytes must be present even for an
                        // empty key.
                        if (rawResult.length < skip + 2 + 512)
                            kposResult.setResultCode(1);
                        else
                        {
                            byte[] size = {rawResult[skip], rawResult[skip+1]};
                            int keyLength = KDCConverter.ToInt(size);
                            // The key plus the signature must fit in what follows the length
                            // field; for example, a key length of 270 needs at least 796 bytes in
                            // all.
                            if (keyLength > rawResult.length - (skip + 2 + 512))
                                kposResult.setResultCode(1);
                            else
                            {
                                // A zero key length leaves the public key unset but still reads
                                // the signature, which then starts at offset 14.
                                if(keyLength > 0)
                                {
                                    byte[] temp = new byte[keyLength];
                                    System.arraycopy(rawResult, skip+2, temp, 0, keyLength);
                                    kposResult.setKDCPublicKey(temp, keyLength);
                                    // Advancing skip by the key length moves the signature to
                                    // start right after the key. With a key length of 270, the
                                    // signature occupies offsets 284 to 795.
                                    skip = skip + keyLength;
                                }

                                byte[] temp2 = new byte[512];
                                System.arraycopy(rawResult, skip+2, temp2, 0, 512);
                                kposResult.setKDCPublicKeySignature(temp2);
                            }
                        }
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Load HSM Public Key and Signature
     */
    public int LoadHSMPublicKeyAndSignature_POS(byte[] hsmKey, byte[] signature)
    {
        // Null arguments return 514 without contacting the reader.
        if((hsmKey == null) || (signature == null))
            return 514;
        else
        {
            // Only a signature of exactly 256 bytes is accepted. Any other size is rejected before
            // the reader state is checked.
            if(signature.length != 256)
                return 514;
        }

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // The key is sent without its leading SEQUENCE_HEADER bytes, and the remainder is
            // passed through HexArray2ASCIIHexArray, as is the signature.
            byte[] temp = KDCConverter.HexArray2ASCIIHexArray(hsmKey, KPOSConstantsPrivate.KPOS.SEQUENCE_HEADER.length, hsmKey.length-KPOSConstantsPrivate.KPOS.SEQUENCE_HEADER.length);
            byte[] temp2 = KDCConverter.HexArray2ASCIIHexArray(signature, 0, signature.length);
            byte[] param = new byte[temp.length + 2 + temp2.length];
            // This length prefix counts the raw hsmKey bytes including the header, not the
            // converted bytes that follow it.
            param[0] = (byte)((hsmKey.length >> 8) & 0xff);
            param[1] = (byte)(hsmKey.length & 0xff);
            System.arraycopy(temp, 0, param, 2, temp.length);
            System.arraycopy(temp2, 0, param, 2+temp.length, temp2.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18181), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Get Random Number
     */
    public KPOSResult GetKDCRandomNumber_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18182));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // The random number is the 6 bytes that follow the result code.
                        byte[] temp = new byte[6];
                        System.arraycopy(rawResult, 12, temp, 0, 6);
                        kposResult.setRandomNumber(temp, 6);
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Load DUKPT Key with RSA key
     */
    public int LoadDUKPTKeyWithRSAkey_POS(byte[] keyStruct, byte[] rsaKey)
    {
        // Either array being null returns 514 before the reader state is checked.
        if((keyStruct == null) || (rsaKey == null))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // The parameter layout is a 2-byte big-endian keyStruct length, then keyStruct, then
            // rsaKey. The rsaKey length is not sent, so rsaKey runs to the end. For example, a
            // 20-byte keyStruct and a 256-byte rsaKey give 278 bytes with the prefix 0x00 0x14.
            byte[] param = new byte[keyStruct.length + rsaKey.length + 2];
            param[0] = (byte)((keyStruct.length >> 8) & 0xff);
            param[1] = (byte)(keyStruct.length & 0xff);
            System.arraycopy(keyStruct, 0, param, 2, keyStruct.length);
            System.arraycopy(rsaKey, 0, param, 2+keyStruct.length, rsaKey.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18183), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Load Fixed Key with RSA key
     */
    public int LoadFixedKeyWithRSAkey_POS(byte[] rsaKey)
    {
        if(rsaKey == null)
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // The parameter is a 2-byte big-endian length followed by the key; a 256-byte key gets
            // the prefix 0x01 0x00.
            byte[] param = new byte[rsaKey.length + 2];
            param[0] = (byte)((rsaKey.length >> 8) & 0xff);
            param[1] = (byte)(rsaKey.length & 0xff);
            System.arraycopy(rsaKey, 0, param, 2, rsaKey.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 18184), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Get KTC hardware model number
     */
    public KPOSResult GetKTCHardwareModelNumber_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17963));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // The model number is read by KPOSResult starting at offset 12.
                        kposResult.setKTCHWModelNumber(rawResult, 12);
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Set Encrypt Seed PAN
     */
    public int SetSSGEncryptSeedPAN_POS(byte[] param)
    {
        // Exactly 16 bytes are required. Null or any other length returns 514 before the reader
        // state is checked.
        if((param == null) || (param.length != 16))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // A copy of the caller's array is what goes into the command.
            byte[] command_param = new byte[param.length];
            System.arraycopy(param, 0, command_param, 0, param.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17964), command_param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A Read IC Cash Command
     */
    public int ReadICCash_POS(short forcedRead, boolean checkPIN)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            byte[] param = new byte[3];
            // forcedRead is sent as 2 bytes, high byte first.
            param[0] = (byte)((forcedRead >> 8) & 0xff);
            param[1] = (byte)(forcedRead & 0xff);
            // The flag is inverted: 0x00 is sent when a PIN check is requested, and 0x01 when it
            // is not.
            param[2] = (byte)(checkPIN ? 0x00 : 0x01);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20497), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A Select IC Cash Account Command.
     */
    public int SelectICCashAccount_POS(short account)
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            byte[] param = new byte[1];
            param[0] = (byte)(account & 0xff);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20498), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Load KICC PIN Encryption Key
     *
     * @param key key bytes
     * @param keyLength number of bytes of {@code key} to be sent
     */
    public int LoadKICCPINEncryptionKey_POS(byte[] key, short keyLength)
    {
        if(key == null)
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // keyLength sets how many bytes of key are sent and must not exceed key.length, or
            // System.arraycopy throws. Only its low byte is sent as the length prefix.
            byte[] param = new byte[keyLength + 1];
            param[0] = (byte)(keyLength & 0xff);
            System.arraycopy(key, 0, param, 1, keyLength);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16897), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Get KICC Session Key for IPEK Public Key
     */
    public KPOSResult GetKICCSessionKeyForIPEKPublicKey_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16898));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // The response is a 2-byte key length at offset 12 followed by that many
                        // key bytes. A zero length yields no key bytes while the result stays 0.
                        if (rawResult.length < 14)
                            kposResult.setResultCode(1);
                        else
                        {
                            byte[] size = {rawResult[12], rawResult[13]};
                            int skip = 12;
                            int keyLength = KDCConverter.ToInt(size);
                            // A declared key length larger than the bytes actually received is
                            // reported as code 1 rather than copied.
                            if (keyLength > rawResult.length - (skip + 2))
                                kposResult.setResultCode(1);
                            else if(keyLength > 0)
                            {
                                byte[] temp = new byte[keyLength];
                                System.arraycopy(rawResult, skip+2, temp, 0, keyLength);
                                kposResult.setKICCSessionKeyBytes(temp, keyLength);
                            }
                        }
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Load KICC IPEK Public Key
     *
     * @param keyLength number of bytes of {@code key} to be sent
     */
    public int LoadKICCIPEKPublicKey_POS(byte[] key, short keyLength)
    {
        if((key == null))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // keyLength must not exceed key.length, or System.arraycopy throws. The prefix is
            // keyLength in 2 bytes, big-endian.
            byte[] param = new byte[keyLength + 2];
            param[0] = (byte)((keyLength >> 8) & 0xff);
            param[1] = (byte)(keyLength & 0xff);
            System.arraycopy(key, 0, param, 2, keyLength);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16899), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Get KICC Session Key for IPEK
     */
    public KPOSResult GetKICCSessionKeyForIPEK_POS()
    {
        KPOSResult kposResult = new KPOSResult();

        int executionState = checkExecCondition();
        if (executionState != 0)
            kposResult.setResultCode(executionState);
        else
        {
            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16900));
            KPOSCommandResult kcr = execCommand(command);

            byte[] rawResult = kcr.getRawResult();
            if(rawResult != null)
            {
                if(rawResult.length >= 12)
                {
                    kposResult.setResultCode(rawResult, 10);
                    if (kposResult.GetResultCode() == 0)
                    {
                        // The response is laid out the same way as in
                        // GetKICCSessionKeyForIPEKPublicKey_POS: a 2-byte length at offset 12,
                        // then the key.
                        if (rawResult.length < 14)
                            kposResult.setResultCode(1);
                        else
                        {
                            byte[] size = {rawResult[12], rawResult[13]};
                            int skip = 12;
                            int keyLength = KDCConverter.ToInt(size);
                            if (keyLength > rawResult.length - (skip + 2))
                                kposResult.setResultCode(1);
                            else if(keyLength > 0)
                            {
                                byte[] temp = new byte[keyLength];
                                System.arraycopy(rawResult, skip+2, temp, 0, keyLength);
                                kposResult.setKICCSessionKeyBytes(temp, keyLength);
                            }
                        }
                    }
                }
                else
                    kposResult.setResultCode(1);
            }
            else
                kposResult.setResultCode(1);
        }

        return kposResult;
    }

    /**
     * @A (POS Command) Load KICC IPEK
     *
     * @param keyLength number of bytes of {@code key} to be sent
     */
    public int LoadKICCIPEK_POS(byte[] key, short keyLength)
    {
        if((key == null))
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            // keyLength must not exceed key.length, or System.arraycopy throws. The prefix is
            // keyLength in 2 bytes, big-endian.
            byte[] param = new byte[keyLength + 2];
            param[0] = (byte)((keyLength >> 8) & 0xff);
            param[1] = (byte)(keyLength & 0xff);
            System.arraycopy(key, 0, param, 2, keyLength);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 16901), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Check KTC Device Integrity
     */
    public int CheckKTCDeviceIntegrity_POS()
    {
        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17667));
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }

    /**
     * @A (POS Command) Verify KTC POS Terminal
     *
     * @param securityCode string whose first 16 bytes are sent
     */
    public int VerifyKTCPOSTerminal_POS(String securityCode)
    {
        if(securityCode == null)
            return 514;

        int executionState = checkExecCondition();
        if (executionState != 0)
            return executionState;
        else
        {
            byte[] param = new byte[16];
            Arrays.fill(param, (byte)0x00);
            // getBytes uses the platform default charset. The result is cut to its first 16 bytes,
            // or padded with zero bytes when shorter.
            byte[] temp = securityCode.getBytes();
            if(temp.length > 16)
                System.arraycopy(temp, 0, param, 0, 16);
            else
                System.arraycopy(temp, 0, param, 0, temp.length);

            KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 17668), param);
            KPOSCommandResult kcr = execCommand(command);

            return kcr.getResultCode();
        }
    }
}
