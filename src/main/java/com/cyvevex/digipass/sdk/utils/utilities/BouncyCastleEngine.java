/*
 * Runs message digests and symmetric block-cipher operations through the Bouncy Castle lightweight
 * API, choosing the engine by a small numeric id. digest returns a CryptoResult holding a status
 * code and, on success, the digest bytes. cipher returns the output bytes directly and throws
 * UtilitiesSDKException when the final block fails. Every call builds fresh engine objects, so
 * calls share no state.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.params.ParametersWithIV;

public final class BouncyCastleEngine
{

  public static CryptoResult digest(byte algoId, byte[] input)
  {
    // Input is checked before the id, so a null input with an unknown id reports -4205 rather than
    // -4201.
    if (input == null)
      return new CryptoResult(-4205);

    if (algoId != 0x01 && algoId != 0x02 && algoId != 0x03 && algoId != 0x04)
      return new CryptoResult(-4201);
    Digest digest;
    switch (algoId)
    {
        case 0x01:
        default:
          digest = new org.bouncycastle.crypto.digests.MD5Digest();
          break;
        case 0x02:
          digest = new org.bouncycastle.crypto.digests.SHA1Digest();
          break;
        case 0x03:
          digest = new org.bouncycastle.crypto.digests.SHA256Digest();
          break;
        case 0x04:
          digest = new org.bouncycastle.crypto.digests.SHA512Digest();
          break;
    }

    // The buffer is sized by the chosen engine: 16 bytes for MD5, 20 for SHA-1, 32 for SHA-256 and
    // 64 for SHA-512.
    byte[] output = new byte[digest.getDigestSize()];

    digest.update(input, 0, input.length);

    digest.doFinal(output, 0);
    return new CryptoResult(0, output);
  }

  public static byte[] cipher(boolean encrypt, byte algoId, byte modeId, byte[] key, byte[] initVect, byte[] input)
    throws UtilitiesSDKException
  {
    org.bouncycastle.crypto.BlockCipher algoEngine;
    // Id 1 selects DES, 2 selects triple DES and any other value selects AES, so an unrecognised
    // id is not rejected here.
    switch (algoId)
    {
      case 1:
        algoEngine = new org.bouncycastle.crypto.engines.DESEngine();
        break;
      case 2:
        algoEngine = new org.bouncycastle.crypto.engines.DESedeEngine();
        break;
      default:
        algoEngine = new org.bouncycastle.crypto.engines.AESEngine();
        break;
    }

    // Mode 2 wraps the engine in CBC, 3 in CFB with an 8-bit feedback size and 4 in the SIC
    // counter mode. Any other mode leaves the bare engine, which processes each block on its own.
    switch (modeId)
    {
      case 2:
        algoEngine = new org.bouncycastle.crypto.modes.CBCBlockCipher(algoEngine);
        break;
      case 3:
        algoEngine = new org.bouncycastle.crypto.modes.CFBBlockCipher(algoEngine, 8);
        break;
      case 4:
        algoEngine = new org.bouncycastle.crypto.modes.SICBlockCipher(algoEngine);
           break;
    }
        org.bouncycastle.crypto.params.KeyParameter keyParameter = null;
        byte[] outputBytes;
        try
        {
            keyParameter = new org.bouncycastle.crypto.params.KeyParameter(key);

            org.bouncycastle.crypto.CipherParameters parameters = keyParameter;
            if (initVect != null && modeId != 1)
                parameters = new ParametersWithIV(keyParameter, initVect);

            outputBytes = new byte[input.length];

            org.bouncycastle.crypto.BufferedBlockCipher bufferedCipher = new org.bouncycastle.crypto.BufferedBlockCipher(algoEngine);
            bufferedCipher.init(encrypt, parameters);
            // processBytes returns the count it wrote, and doFinal continues from that offset in
            // the same buffer. Only doFinal's exceptions become code -4299; those thrown by init
            // or processBytes propagate unchanged.
            int processed = bufferedCipher.processBytes(input, 0, input.length, outputBytes, 0);
            try
            {
                bufferedCipher.doFinal(outputBytes, processed);
            } catch (Exception e)
            {
                throw new UtilitiesSDKException(-4299, e);
            }
        }
        finally
        {
            // the key parameter is released whether or not the operation succeeded
            if (keyParameter != null)
                java.util.Arrays.fill(keyParameter.getKey(), (byte) 0);
        }
        return outputBytes;
    }
}
