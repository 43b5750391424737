package com.nokia.mid.sound;

import javax.microedition.media.Manager;

/**
 * A stand-in for Nokia's com.nokia.mid.sound.Sound, tones only: plays a tone of a frequency in Hz
 * for a duration in ms with MIDP's Manager.playTone, one at a time.
 */
public class Sound
{
  int freq,duration,gain=255;
  long end=0;

  public Sound(int freq,long duration)
  {
    init(freq,duration);
  }

  public void init(int freq,long duration)
  {
    this.freq=freq;
    this.duration=(int)duration;
  }

  /** 0..255 */
  public void setGain(int gain)
  {
    this.gain=gain;
  }

  public void play(int loops)
  {
    if(System.currentTimeMillis()<end)
      return;
    end=System.currentTimeMillis()+duration;
    // the nearest MIDI note: note 0 is 8.18 Hz and each note is a semitone up
    int note=0;
    for(double f=8.18*1.0293;f<freq;f*=1.0595)
      note++;
    try
    {
      Manager.playTone(note,duration,gain*100/255);
    }catch(Exception e){}
  }
}
