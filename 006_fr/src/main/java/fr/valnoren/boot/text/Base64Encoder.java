package fr.valnoren.boot.text;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.NonNull;

/**
 * A {@link TextEncoder} implementation which encodes data using Base 64 algorithm.
 */
public class Base64Encoder implements TextEncoder {

  @Override
  public String encode(@NonNull byte[] bytes) {
    // Base64 output is pure ASCII, so reading it as UTF-8 loses nothing.
    return new String(Base64.getEncoder().encode(bytes), StandardCharsets.UTF_8);
  }

  @Override
  public byte[] decode(@NonNull String s) {
    // Text that is not valid Base64 throws IllegalArgumentException.
    return Base64.getDecoder().decode(s);
  }
}
