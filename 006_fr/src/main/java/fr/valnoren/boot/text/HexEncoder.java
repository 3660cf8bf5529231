package fr.valnoren.boot.text;

import java.util.HexFormat;

import lombok.NonNull;

/**
 * A {@link TextEncoder} implementation which encodes data as lower-case hexadecimal digits.
 */
public class HexEncoder implements TextEncoder {

  @Override
  public String encode(@NonNull byte[] bytes) {
    return HexFormat.of().formatHex(bytes);
  }

  @Override
  public byte[] decode(@NonNull String s) {
    // Upper-case digits are read too; an odd length or another character throws
    // IllegalArgumentException.
    return HexFormat.of().parseHex(s);
  }
}
