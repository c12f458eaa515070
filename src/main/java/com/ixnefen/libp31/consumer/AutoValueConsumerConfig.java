/*
 * Immutable value holder implementing SecondaryFrameConsumer.Config for nine int settings, built
 * only through the nested builder because the constructor is private. The builder keeps each
 * property in a boxed Integer so that an unset one stays null. build() checks all nine and throws
 * IllegalStateException naming every missing one; otherwise it passes them to the constructor.
 * equals compares against any Config implementation through its accessors, and hashCode mixes the
 * same nine fields, so configs that compare equal also hash alike.
 */
package com.ixnefen.libp31.consumer;

@SuppressWarnings("ALL")
final class AutoValueConsumerConfig extends SecondaryFrameConsumer.Config {
  private final int orientation;
  private final int cameraFace;
  private final int inputWidth;
  private final int inputHeight;
  private final int outputWidth;
  private final int outputHeight;
  private final int bitRate;
  private final int fps;
  private final int iFrameInterval;

  private AutoValueConsumerConfig(
    int orientation,
    int cameraFace,
    int inputWidth,
    int inputHeight,
    int outputWidth,
    int outputHeight,
    int bitRate,
    int fps,
    int iFrameInterval) {
    this.orientation = orientation;
    this.cameraFace = cameraFace;
    this.inputWidth = inputWidth;
    this.inputHeight = inputHeight;
    this.outputWidth = outputWidth;
    this.outputHeight = outputHeight;
    this.bitRate = bitRate;
    this.fps = fps;
    this.iFrameInterval = iFrameInterval;
  }

  @Override
  public int orientation() {
    return orientation;
  }

  @Override
  public int cameraFace() {
    return cameraFace;
  }

  @Override
  public int inputWidth() {
    return inputWidth;
  }

  @Override
  public int inputHeight() {
    return inputHeight;
  }

  @Override
  public int outputWidth() {
    return outputWidth;
  }

  @Override
  public int outputHeight() {
    return outputHeight;
  }

  @Override
  public int bitRate() {
    return bitRate;
  }

  @Override
  public int fps() {
    return fps;
  }

  @Override
  public int iFrameInterval() {
    return iFrameInterval;
  }

  @Override
  public String toString() {
    return "Config{"
      + "orientation=" + orientation + ", "
      + "cameraFace=" + cameraFace + ", "
      + "inputWidth=" + inputWidth + ", "
      + "inputHeight=" + inputHeight + ", "
      + "outputWidth=" + outputWidth + ", "
      + "outputHeight=" + outputHeight + ", "
      + "bitRate=" + bitRate + ", "
      + "fps=" + fps + ", "
      + "iFrameInterval=" + iFrameInterval
      + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any Config subclass, not just this class, by reading the other side's accessors, so
    // two different implementations with the same nine values compare equal.
    if (o instanceof SecondaryFrameConsumer.Config) {
      SecondaryFrameConsumer.Config that = (SecondaryFrameConsumer.Config) o;
      return (this.orientation == that.orientation())
        && (this.cameraFace == that.cameraFace())
        && (this.inputWidth == that.inputWidth())
        && (this.inputHeight == that.inputHeight())
        && (this.outputWidth == that.outputWidth())
        && (this.outputHeight == that.outputHeight())
        && (this.bitRate == that.bitRate())
        && (this.fps == that.fps())
        && (this.iFrameInterval == that.iFrameInterval());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each field in declared order, multiply by 1000003 and then XOR the field; int overflow
    // wraps silently. Example: after the first step h$ is 1000003 (0xF4243), and XOR with
    // orientation 90 (0x5A) gives 0xF4219, which is 999961.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= orientation;
    h$ *= 1000003;
    h$ ^= cameraFace;
    h$ *= 1000003;
    h$ ^= inputWidth;
    h$ *= 1000003;
    h$ ^= inputHeight;
    h$ *= 1000003;
    h$ ^= outputWidth;
    h$ *= 1000003;
    h$ ^= outputHeight;
    h$ *= 1000003;
    h$ ^= bitRate;
    h$ *= 1000003;
    h$ ^= fps;
    h$ *= 1000003;
    h$ ^= iFrameInterval;
    return h$;
  }

  static final class AutoValueConsumerConfigBuilder extends SecondaryFrameConsumer.Config.Builder {
    /**
     * Boxed so that null means never set; Config.builder() presets cameraFace to 1 and
     * iFrameInterval to 2, so callers of that method must set only the other seven.
     */
    private Integer orientation;
    private Integer cameraFace;
    private Integer inputWidth;
    private Integer inputHeight;
    private Integer outputWidth;
    private Integer outputHeight;
    private Integer bitRate;
    private Integer fps;
    private Integer iFrameInterval;
    /**
     * Package-private; callers reach it through Config.builder().
     */
    AutoValueConsumerConfigBuilder() {
    }

    @Override
    public Builder orientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    @Override
    public Builder cameraFace(int cameraFace) {
      this.cameraFace = cameraFace;
      return this;
    }

    @Override
    public Builder inputWidth(int w) {
      this.inputWidth = w;
      return this;
    }

    @Override
    public Builder inputHeight(int h) {
      this.inputHeight = h;
      return this;
    }

    @Override
    public Builder outputWidth(int w) {
      this.outputWidth = w;
      return this;
    }

    @Override
    public Builder outputHeight(int h) {
      this.outputHeight = h;
      return this;
    }

    @Override
    public Builder bitRate(int bps) {
      this.bitRate = bps;
      return this;
    }

    @Override
    public Builder fps(int fps) {
      this.fps = fps;
      return this;
    }

    @Override
    public Builder iFrameInterval(int iFrameInterval) {
      this.iFrameInterval = iFrameInterval;
      return this;
    }

    @Override
    public SecondaryFrameConsumer.Config build() {
      // Collects the name of each unset property with a leading space, in check order. Example:
      // with bitRate and fps unset, the message is "Missing required properties: bitRate fps".
      String missing = "";
      if (this.orientation == null) {
        missing += " orientation";
      }
      if (this.cameraFace == null) {
        missing += " cameraFace";
      }
      if (this.inputWidth == null) {
        missing += " inputWidth";
      }
      if (this.inputHeight == null) {
        missing += " inputHeight";
      }
      if (this.outputWidth == null) {
        missing += " outputWidth";
      }
      if (this.outputHeight == null) {
        missing += " outputHeight";
      }
      if (this.bitRate == null) {
        missing += " bitRate";
      }
      if (this.fps == null) {
        missing += " fps";
      }
      if (this.iFrameInterval == null) {
        missing += " iFrameInterval";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing here cannot hit null because every field was checked above.
      return new AutoValueConsumerConfig(
        this.orientation,
        this.cameraFace,
        this.inputWidth,
        this.inputHeight,
        this.outputWidth,
        this.outputHeight,
        this.bitRate,
        this.fps,
        this.iFrameInterval);
    }
  }

}
