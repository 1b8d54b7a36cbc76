package com.pelderio.smartvideophone.xml;

import com.pelderio.audio.control.AudioConfig;

public final class AudioConfigParser
{

    /**
     * Cuts the three audio values out of an XML string by plain substring search, without an XML
     * parser. Any missing tag leaves that field and every later one unset, and the partly filled
     * AudioConfig is still returned.
     */
    public static AudioConfig parse(String xml)
    {
        AudioConfig audioConfig = new AudioConfig();
        try
        {
            if (xml != null)
            {
                // 本机硬件
                String audioDevHard = xml.substring(xml.indexOf("<AudioDevHard>")+14, 
                                                    xml.indexOf("</AudioDevHard>"));
                audioConfig.setAudioDevHard(audioDevHard);
                // 上行
                String audioUpPort = xml.substring(xml.indexOf("<AudioUpPort>")+13, xml.indexOf("</AudioUpPort>"));
                audioConfig.setAudioUpPort(audioUpPort);
                //下行
                String audioDownPort = xml.substring(xml.indexOf("<AudioDownPort>")+15, xml.indexOf("</AudioDownPort>"));
                audioConfig.setAudioDownPort(audioDownPort);
            }
        }
        catch (NullPointerException ne) {
        }
        catch (IndexOutOfBoundsException e){
        }catch (Exception e){
            
        }

        return audioConfig;
    }

}
