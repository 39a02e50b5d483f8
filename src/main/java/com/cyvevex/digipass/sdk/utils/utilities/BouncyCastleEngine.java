package com.cyvevex.digipass.sdk.utils.utilities;

import bc.org.bouncycastle.crypto.g;
import bc.org.bouncycastle.crypto.t.h;

public final class BouncyCastleEngine
{

  public static CryptoResult digest(byte algoId, byte[] input)
  {
    if (input == null)
      return new CryptoResult(-4205);

    if (algoId != 0x01 && algoId != 0x02 && algoId != 0x03 && algoId != 0x04)
      return new CryptoResult(-4201);
    g digest;
    switch (algoId)
    {
        case 0x01:
        default:
          digest = new bc.org.bouncycastle.crypto.l.a_2();
          break;
        case 0x02:
          digest = new bc.org.bouncycastle.crypto.l.b_2();
          break;
        case 0x03:
          digest = new bc.org.bouncycastle.crypto.l.c_2();
          break;
        case 0x04:
          digest = new bc.org.bouncycastle.crypto.l.e_2();
          break;
    }

    byte[] output = new byte[digest.f()];

    digest.h(input, 0, input.length);

    digest.d(output, 0);
    return new CryptoResult(0, output);
  }

  public static byte[] cipher(boolean encrypt, byte algoId, byte modeId, byte[] key, byte[] initVect, byte[] input)
    throws UtilitiesSDKException
  {
    bc.org.bouncycastle.crypto.b_2 algoEngine;
    switch (algoId)
    {
      case 1:
        algoEngine = new bc.org.bouncycastle.crypto.m.b_2();
        break;
      case 2:
        algoEngine = new bc.org.bouncycastle.crypto.m.c_2();
        break;
      default:
        algoEngine = new bc.org.bouncycastle.crypto.m.a_2();
        break;
    }

    switch (modeId)
    {
      case 2:
        algoEngine = new bc.org.bouncycastle.crypto.r.a_2(algoEngine);
        break;
      case 3:
        algoEngine = new bc.org.bouncycastle.crypto.r.b_2(algoEngine, 8);
        break;
      case 4:
        algoEngine = new bc.org.bouncycastle.crypto.r.c_2(algoEngine);
           break;
    }
        bc.org.bouncycastle.crypto.t.g k2 = null;
        byte[] outputBytes;
        try
        {
            k2 = new bc.org.bouncycastle.crypto.t.g(key);

            bc.org.bouncycastle.crypto.d_2 p = k2;
            if (initVect != null && modeId != 1)
                p = new h(k2, initVect);

            outputBytes = new byte[input.length];

            bc.org.bouncycastle.crypto.c_2 bufferedCipher = new bc.org.bouncycastle.crypto.c_2(algoEngine);
            bufferedCipher.e(encrypt, p);
            int processed = bufferedCipher.g(input, 0, input.length, outputBytes, 0);
            try
            {
                bufferedCipher.a(outputBytes, processed);
            } catch (Exception e)
            {
                throw new UtilitiesSDKException(-4299, e);
            }
        }
        finally
        {
            // the key parameter is released whether or not the operation succeeded
            if (k2 != null)
                k2.a();
        }
        return outputBytes;
    }
}
