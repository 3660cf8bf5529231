package fr.valnoren.boot;

import java.text.Normalizer;
import java.util.regex.Pattern;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import static lombok.AccessLevel.PRIVATE;

/**
 * Utility strings-related static methods.
 */
@NoArgsConstructor(access = PRIVATE)
public final class Strings {
  
  
  /**
   * Matches the combining marks left by the canonical decomposition.
   */
  private static final Pattern DIACRITICS_REGEX = Pattern.compile("\\p{M}");
  
  
  /**
   * The {@code …} ellipsis string.
   */
  private static final String ELLIPSIS = "…";
  
  
  
  /**
   * Tells if the specified string is composed only of spaces or is empty.
   * 
   * @param self the <em>{@code String}</em> to check.
   * 
   * @return The <em>{@code boolean}</em>.
   */
  public static boolean isBlank(@NonNull final String self) {
    // trim() strips every char up to U+0020, so tabs, newlines and other control characters count
    // as blank too. Whitespace above that range, such as U+00A0 or U+2003, is not stripped and
    // makes the string non-blank. A null argument throws NullPointerException from the Lombok
    // check.
    return self.trim().isEmpty();
  }
  
  
  
  /**
   * Tells if the specified string is {@code null} or empty.
   * 
   * @param self the string to check, <em>nullable</em>.
   * 
   * @return The <em>{@code boolean}</em>.
   */
  public static boolean isNullOrEmpty(final String self) {
    // Short-circuit evaluation means isEmpty() is only reached for a non-null string.
    return self == null || self.isEmpty();
  }
  
  
  
  /**
   * Tells if the specified string is {@code null} or composed only of spaces or is empty.
   * 
   * @param self the string to check, <em>nullable</em>.
   * 
   * @return The <em>{@code boolean}</em>.
   */
  public static boolean isNullOrBlank(final String self) {
    // The null test must come first, because isBlank rejects null with a NullPointerException
    // instead of returning true.
    return self == null || isBlank(self);
  }
  
  
  
  /**
   * Creates a string made of the repetition of the specified character.
   * 
   * @param character the character to repeat.
   * @param count the number of times to repeat the specified {@code character}.
   * 
   * @return The new <em>{@code String}</em>.
   */
  public static String create(final char character, final int count) {
    
    // Create the character sequence.
    final char[] characters = new char[count];
    
    // Copy the character into each position of the character sequence.
    for (int i = 0; i < count; ++i)
      characters[i] = character;
    
    // Create the new string.
    return new String(characters);
  }
  
  
  
  /**
   * Tells if this string contains the specified sequence of char values, <em>ignoring case</em>.
   * 
   * @param self the source to scan for the {@code subSequence}.
   * @param subSequence the text for which to search in the source.
   * 
   * @return <em>{@code true}</em> if the source contains the specified {@code subSequence}; <em>
   * {@code false}</em> otherwise.
   * 
   * @see String#contains(CharSequence)
   * @see String#toLowerCase()
   */
  public static boolean containsIgnoreCase(@NonNull final String self,
                                           @NonNull final String subSequence) {
    
    // Check if the sequence to search could be in the given string.
    if (self.length() >= subSequence.length())
      
      // Return if this string contains the sequence.
        return self.contains(subSequence) ||
               self.toLowerCase().contains(subSequence.toLowerCase());
    else
      // The sequence is longer than the given string.
      return false;
  }
  
  
  
  /**
   * Tells if this string contains the specified sequence of char values, <em>ignoring case and
   * diacritics</em>.
   * 
   * @param self the source to scan for the {@code subSequence}.
   * @param subSequence the text for which to search in the source.
   * 
   * @return <em>{@code true}</em> if the source contains the specified {@code subSequence}; <em>
   * {@code false}</em> otherwise.
   * 
   * @see String#contains(CharSequence)
   * @see String#toLowerCase()
   */
  public static boolean containsIgnoreCaseAndDiacritics(final String self,
                                                        final String subSequence) {
    
    // Check if this string contains the sequence.
    return containsIgnoreCase(removeDiacritics(self), removeDiacritics(subSequence));
  }
  
  
  
  /**
   * Removes the diacritics of the specified string.
   * 
   * @param self the {@code String} to remove its diacritics.
   * 
   * @return The {@code String} with its diacritics removed.
   */
  public static String removeDiacritics(@NonNull final String self) {
    // NFD splits precomposed letters into a base letter plus combining marks, e.g. "é" becomes "e"
    // followed by U+0301, and the \p{M} pattern then deletes the marks. Letters with no canonical
    // decomposition, such as "ø" or "æ", are kept unchanged. The result can be shorter than the
    // input, so indexes in it do not map back to the original. A null argument throws
    // NullPointerException from the Lombok check, and so does containsIgnoreCaseAndDiacritics when
    // given null.
    return DIACRITICS_REGEX.matcher(Normalizer.normalize(self, Normalizer.Form.NFD))
                           .replaceAll("");
  }
  
  
  
  /**
   * Tells if this string starts with the specified interval of char values, <em>ignoring case
   * </em>.
   * 
   * @param self the source to scan for the {@code subSequence}.
   * @param subSequence the text for which to search in the source.
   * 
   * @return <em>{@code true}</em> if the source starts with the specified {@code subSequence}; <em>
   * {@code false}</em> otherwise.
   * 
   * @see String#startsWith(String)
   * @see String#toLowerCase()
   */
  public static boolean startsWithIgnoreCase(@NonNull final String self,
                                             @NonNull final String subSequence) {
    
    // Check if the sequence to search could be in the given string.
    if (self.length() >= subSequence.length())
      
      // Return if this string starts with the sequence.
      return self.startsWith(subSequence) ||
               self.toLowerCase().startsWith(subSequence.toLowerCase());
    else
      // The sequence is longer than the given string.
      return false;
  }
  
  
  
  /**
   * Tells if this string ends with the specified interval of char values, <em>ignoring case</em>.
   * 
   * @param self the source to scan for the {@code subSequence}.
   * @param subSequence the text for which to search in the source.
   * 
   * @return <em>{@code true}</em> if the source ends with the specified {@code subSequence}; <em>
   * {@code false}</em> otherwise.
   * 
   * @see String#endsWith(String)
   * @see String#toLowerCase()
   */
  public static boolean endsWithIgnoreCase(@NonNull final String self,
                                           @NonNull final String subSequence) {
    
    // Check if the sequence to search could be in the given string.
    if (self.length() >= subSequence.length())
      
      // Return if this string ends with the sequence.
      return self.endsWith(subSequence) ||
               self.toLowerCase().endsWith(subSequence.toLowerCase());
    else
      // The sequence is longer than the given string.
      return false;
  }
  
  
  
  /**
   * Concatenates the specified strings.
   * 
   * @param strings the <em>{@code String}s</em> to concatenate in their
   * order.
   * 
   * @return The <em>{@code String}</em> resulting of the concatenation of
   * the specified strings.
   */
  public static String concat(@NonNull final String... strings) {
    
    // Select the length of the array storing the elements to concatenate.
    switch (strings.length) {
      
      // An empty array gives "". A single element has no case of its own and goes through the
      // builder path in default.
      case 0:
        
        // There is no elements to concatenate.
        return "";
        
      // Two strings are joined directly, without a builder. A null element still throws
      // NullPointerException, as it does on the builder path.
      case 2:
        
        // Concatenate the two strings.
        return strings[0].concat(strings[1]);
        
      // The builder is presized to the exact total length so it never grows. The sum is an int: if
      // the combined length exceeds Integer.MAX_VALUE it wraps negative, and the StringBuilder
      // constructor throws NegativeArraySizeException. A null element throws NullPointerException
      // when its length is read.
      default:
        
        // Capacity of the string builder for the concatenation of all strings.
        int concatenationCapacity = 0;
        
        // Compute the size of the concatenation of all strings.
        for (final String element : strings)
          
          // Aggregate the length of the current string.
          concatenationCapacity += element.length();
        
        // Initialize the string builder for the concatenation of all strings.
        final var concatenation = new StringBuilder(concatenationCapacity);
        
        // Assemble each part of the concatenation.
        for (final String element : strings)
          concatenation.append(element);
          
        // Convert the string builder into a string to return it.
        return concatenation.toString();
    }
  }
  
  
  
  /**
   * Fixes the first character of the specified string in uppercase.
   * 
   * @param self the string where to capitalize the first character.
   * 
   * @return The {@code String} with the first character capitalized.
   */
  public static String capitalize(@NonNull final String self) {
    
    // Check if the string is empty.
    if (self.isEmpty())
      return self;
    else
      // Return a string where the first character is set in uppercase if possible.
      return self.substring(0, 1).toUpperCase() +
             self.substring(1);
  }
  
  
  
  /**
   * Fixes the first character of the specified string in lowercase.
   * 
   * @param self the string where to uncapitalize the first character.
   * 
   * @return The {@code String} with the first character uncapitalized.
   */
  public static String uncapitalize(@NonNull final String self) {
    
    // Check if the string is empty.
    if (self.isEmpty())
      return self;
    else
      // Return a string where the first character is set in lowercase if possible.
      return self.substring(0, 1).toLowerCase() +
             self.substring(1);
  }
  
  
  
  /**
   * Inverts the specified string.
   * 
   * @param self to invert the order of its characters.
   * 
   * @return The inverted {@code String}.
   */
  public static String reverse(@NonNull final String self) {
    
    // Initialize the variable storing the length of the sequence to invert.
    final var length = self.length();
    
    // Create the sequence storing the inverted sequence.
    final char[] sequence = new char[length];
    
    // Move the characters of the sequence to invert.
    for (int i = 0; i < length; ++i)
      sequence[i] = self.charAt(length - i - 1);
      
    // Create the inverted string.
    return new String(sequence);
  }
  
  
  
  /**
   * Gets the padded string of {@code self} on the left with the specified character for the given
   * length.
   * 
   * @param self the elements to place in the padded string..
   * @param character the character to put before {@code self}.
   * @param length the length of the return string.
   * 
   * @return The {@code String} where {@code self} has been padded on the left with {@code
   * character} for len length.
   */
  public static String padLeft(@NonNull final String self, final char character,
                               final int length) {
    
    // Check the length.
    if (length < 0)
      throw new IllegalArgumentException("length < 0");
    
    // Initialize the length of the current string.
    final int selfLength = self.length();



    // Initialize the number of characters to append at the beginning of the string to create.
    final int paddingCharactersCount = length - selfLength;
    
    // Check if there is characters to add at the beginning of the string to create.
    if (paddingCharactersCount <= 0)
      
      // Return the current string.
      return self;
    else {
      
      // Create the character sequence.
      final var characters = new char[length];
      
      // Copy the padding characters at the beginning of the character sequence.
      for (int i = 0; i < paddingCharactersCount; ++i)
        characters[i] = character;
      
      // Copy the characters of the current string after the padding at the beginning of
      // the character sequence.
      for (int i = 0; i < selfLength; ++i)
        characters[i + paddingCharactersCount] = self.charAt(i);

      // Create the created string.
      return new String(characters);
    }
  }
  
  
  
  /**
   * Gets the padded string of {@code self} on the right with the specified character for the given
   * length.
   * 
   * @param self the elements to place in the padded string..
   * @param character the character to put right after {@code self} concatenation.
   * @param length the length of the return string.
   * 
   * @return The {@code String} where {@code self} has been padded on the right with {@code
   * character} for len length.
   */
  public static String padRight(@NonNull final String self, final char character,
                                final int length) {
    
    // Check the length.
    if (length < 0)
      throw new IllegalArgumentException("length < 0");
    
    // Initialize the length of the current string.
    final int selfLength = self.length();
    


    // Initialize the number of characters to append at the end of the string to create.
    final int paddingCharactersCount = length - selfLength;
    
    // Check if there is characters to add at the end of the string to create.
    if (paddingCharactersCount <= 0)
      
      // Return the current string.
      return self;
    else {
      
      // Create the character sequence.
      final var characters = new char[length];
      
      // Copy all the characters of the current string at the beginning of the character sequence.
      for (int i = 0; i < selfLength; ++i)
        characters[i] = self.charAt(i);
      
      // Copy the padding characters after the characters of the current string at the end
      // of the character sequence.
      for (int i = 0; i < paddingCharactersCount; ++i)
        characters[i + selfLength] = character;

      // Create the created string.
      return new String(characters);
    }
  }
  
  
  
  /**
   * Converts it to a truncated string.
   * 
   * @param self the string to truncate on the left.
   * @param length the maximal length of the truncated string.
   * @param ellipsis = {@code true}: whether to use the ellipsis pattern, e.g. "abcd…".
   * 
   * @return The truncated representation of {@code self}.
   * 
   * @throws IndexOutOfBoundsException if {@code length < 0}.
   */
  public static String truncateLeft(@NonNull final String self, final int length,
                                    final boolean ellipsis) {
    
    // Check if the given string has to be truncated.
    if (self.length() <= length)
      return self;
    else
      // Truncate the given string.
      // The left part is kept.
      // The ellipsis denotes the truncation.
      return ellipsis ? self.substring(0, length) + ELLIPSIS
                      :
                      self.substring(0, length);
  }
  
  
  
  /**
   * Converts it to a truncated string.
   * 
   * @param self the string to truncate on the right.
   * @param length the maximal length of the truncated string.
   * @param ellipsis = {@code true}: whether to use the ellipsis pattern, e.g. "…abcd".
   * 
   * @return The truncated representation of {@code self}.
   * 
   * @throws IndexOutOfBoundsException if {@code length < 0}.
   */
  public static String truncateRight(@NonNull final String self, final int length,
                                     final boolean ellipsis) {
    
    // Check if the given string has to be truncated.
    if (self.length() <= length)
      return self;
    else
      // Truncate the given string.
      // The right part is kept.
      // The ellipsis denotes the truncation.
      return ellipsis ? ELLIPSIS + self.substring(self.length() - length)
                      :
                      self.substring(self.length() - length);
  }
  
  
  
  /**
   * Converts it to a truncated string.<br>
   * The truncation is asymmetrical, as we keep the left and right parts of the string.
   * 
   * @param self the string to truncate in the middle.
   * @param length the maximal length of the truncated string.
   * 
   * @return The truncated representation of {@code self}, e.g. "abcd…defg".
   * 
   * @throws IndexOutOfBoundsException if {@code length < -1}.
   */
  public static String truncateMiddle(@NonNull final String self, final int length) {
    
    // Check if the given string has to be truncated.
    if (self.length() <= length)
      return self;
    else {
      
      // Compute the half of the targeted length.
      final int truncatedPartLength = length / 2;
      
      // Integer division halves length and only the left half carries the ellipsis, so the right
      // part keeps (length - 1) / 2 characters. For "abcdefghij", length 5 gives "ab…ij" (5 chars)
      // and length 4 gives "ab…j" (4 chars). A length of -1 halves to 0 and yields "…". A
      // length of -2 or less halves to a negative index, and substring throws
      // StringIndexOutOfBoundsException.
      return concat(truncateLeft(self, truncatedPartLength, true),
                              truncateRight(self, Math.max(0, (length - 1) / 2), false));
    }
  }
  
  
}
