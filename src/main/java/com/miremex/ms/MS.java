/*
 * Launches a model class named by the first argument, but only when the second argument, read as a
 * hex count of minutes since the epoch, puts the current time inside a 654321 ms window and the
 * outermost frame of the current stack is a decoded method of this class. Class, field and method
 * names are held as arrays of longs and turned into text by the private constructor. Leftover
 * arguments reach the model through a static field or, failing that, a method, and the model then
 * runs itself or is wrapped in an ExperimentHost. Any throwable has launcher frames trimmed from
 * its stack traces before it is rethrown.
 */
package com.miremex.ms;

import com.miremex.engine.Experiment;
import com.miremex.engine.gui.ExperimentHost;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Random;

public final 
class MS {

    /**
     * Charset used to turn decoded bytes into text; if it were unsupported, the constructor would
     * throw AssertionError.
     */
    private static final String charsetName = new String(new char[] {'U', 'T', 'F', '8'});

    private final String decodedName;

    /**
     * Reads up to 8 bytes as a little-endian long, looping from the last byte down so the byte at
     * offset ends in the low 8 bits. For example, {0x01, 0x02} at offset 0 gives 0x0201; bytes
     * past the array end leave the high bits zero.
     */
    private static final
    long readLong(byte[] data, int offset) {
        long r = 0;
        int end = Math.min(data.length, offset + 8);
        while (--end >= offset)
            r = (r << 8) | ((int) data[end] & 0xFF);
        return r;
    }

    /**
     * Writes v little-endian, low byte first, shifting right by 8 on each step. The write stops at
     * the array end, so a short array keeps only the low bytes.
     */
    private static final
    void writeLong(long v, byte[] data, int offset) {
        for (int i = offset, n = Math.min(data.length, offset + 8); i < n; i++, v >>= 8)
            data[i] = (byte) v;
    }

    // name decoder: first value is the random seed, the rest are xor-masked bytes
    private
    MS(long[] encoded) {
        int n = encoded.length;
        // Holds 8 bytes per encoded value after the seed, so the array must have at least one
        // element.
        byte[] bytes = new byte[Long.BYTES * (n - 1)];
        long seed = encoded[0];
        Random random = new Random(seed);
        for (int i = 1; i < n; i++) {
            // The same seed always yields the same generator sequence, so decoding is repeatable;
            // chunk i lands at offset 8*(i-1).
            writeLong(encoded[i] ^ random.nextLong(), bytes, (i - 1) * Long.BYTES);
        }

        String s;
        try {
            s = new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        // The buffer is padded to a multiple of 8 bytes, so the text is cut at the first NUL; with
        // no NUL the whole string is kept.
        int index = s.indexOf((char) 0);
        decodedName = index != -1 ? s.substring(0, index) : s;
    }

    public static
    void main(String[] args) throws Throwable {
        int ind;
        Throwable t;

        try {
            if (args.length < 1)
                return;
            Class modelClass = Class.forName(args[0]);
            // True when the decoded type is the model class or one of its supertypes; this flag
            // picks both the constructor and the run path below.
            boolean customExperiment = Class.forName(new MS(new long[] {7825861339391624123L, -3545833335731246385L, -2895730316647082646L, -80669152032009833L, -2367979992141430922L, 5377573559255614084L}).decodedName).isAssignableFrom(modelClass);
            if (args.length < 2)
                return;
            // The cast to long comes before multiplying, so int overflow is avoided; for example,
            // "1" gives 60000 ms. Outside the window, main returns without doing anything.
            long expected = (long) Integer.parseInt(args[1], 16) * 60000;
            long now = new Date().getTime();
            if (now < expected || now >= expected + 654321)
                return;
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (stackTraceElements.length == 0)
                return;
            StackTraceElement el = stackTraceElements[stackTraceElements.length - 1];
            // The empty branch means the else return is the only way out when the outermost frame
            // does not match.
            if (MS.class.getCanonicalName().equals(el.getClassName()) &&
                    new MS(new long[] {2070650840960374047L, -5396173291598805892L}).decodedName.equals(el.getMethodName()));
            else
                return;

            Object instance;
            String[] arguments;
            if (args.length > 2) {
                arguments = new String[args.length - 2];
                System.arraycopy(args, 2, arguments, 0, arguments.length);
            } else {
                arguments = new String[0];
            }
            //noinspection ConstantConditions
            try {
                // On success, arguments is set to null so the method route below is skipped. Any
                // exception leaves the arguments for that method route instead.
                modelClass.getField(new MS(new long[] {6041758078357238033L, 3799556219202871821L, 2860427858346108865L, 4049958398654710388L, -8780505461186257662L}).decodedName).set(null, arguments);
                arguments = null;
            } catch (Exception ex) {
                // ignore
            }

            com.miremex.engine.Utilities.prepareBeforeExperimentStart_xjal(modelClass);

            // A custom experiment gets a single null Object argument; otherwise the no-argument
            // constructor is used.
            instance = modelClass.getConstructor(customExperiment ? new Class[] {Object.class} : new Class[0]).newInstance(customExperiment ? new Object[] {null} : new Object[0]);
            if (arguments != null) {
                modelClass
                        .getMethod(new MS(new long[] {5185012141518420603L, 3022258751300624347L, 5987019429829671534L, 5699804342727251446L, 5236011075919548892L}).decodedName, String[].class)
                        .invoke(instance, (Object) arguments);
            }
            if (customExperiment) {
                modelClass.getMethod(new MS(new long[] {-7846406120794630402L, 3474191491549780378L}).decodedName).invoke(instance);
            }
            else {
                // setup must be called with the host before launch.
                Experiment experiment = (Experiment) instance;
                ExperimentHost ehost = new ExperimentHost(experiment);
                //noinspection ConstantConditions
                experiment.setup(ehost);
                ehost.launch();
            }
            return;
        } catch (Throwable e) {
            t = e;
        }

        // t0 keeps the top-level throwable for rethrowing, while t walks down the cause chain.
        Throwable t0 = t;
        while (t != null) {
            StackTraceElement[] stack = t.getStackTrace();

            if (stack.length != 0) {
                // find class entry
                for (ind = 0; ind < stack.length; ind++) {
                    // Scans from the outermost frame inward; ind counts frames from the bottom up
                    // to the first frame in the model class.
                    if (args[0].equals(stack[stack.length - 1 - ind].getClassName()))
                        break;
                }
                if (ind >= stack.length) {
                    // class not found - check the outermost entry
                    ind = 0;
                    // When no model frame is found, the outermost frame and the run of frames
                    // after it are dropped only if their method names match the decoded names.
                    if (stack.length > ind && new MS(new long[] {-2460442615699702778L, 1157056152400401992L}).decodedName.equals(stack[stack.length - 1 - ind].getMethodName())) {
                        // skip the outermost entry
                        ind++;
                        // skip following entries whose method names match
                        while (stack.length > ind && (
                                new MS(new long[] {-9081344663415448252L, 7407340914703687129L}).decodedName.equals(stack[stack.length - 1 - ind].getMethodName()) ||
                                new MS(new long[] {-7518092466898918789L, -6842607658357435527L, 4580544346842343710L}).decodedName.equals(stack[stack.length - 1 - ind].getMethodName()) ||
                                new MS(new long[] {-6658077293708181478L, -4106723088935614696L, 6833345968511555604L}).decodedName.equals(stack[stack.length - 1 - ind].getMethodName()) ||
                                new MS(new long[] {-3953176465501349751L, -4672277649035114868L}).decodedName.equals(stack[stack.length - 1 - ind].getMethodName()) ||
                                new MS(new long[] {4148754913994445977L, 414610909553797431L, 5286187736400063125L}).decodedName.equals(stack[stack.length - 1 - ind].getMethodName()) ||
                                new MS(new long[] {-440954231931498996L, -3692808994994987750L, 6428123020720436597L}).decodedName.equals(stack[stack.length - 1 - ind].getMethodName()) ||
                                new MS(new long[] {-3841517367808033925L, -5677839500139917208L}).decodedName.equals(stack[stack.length - 1 - ind].getMethodName())
                                ))
                            ind++;

                    }
                }

                // Keeps the first stack.length - ind frames; for example, 10 frames with the model
                // class at ind 3 keep 7, and the model frame becomes the outermost one.
                StackTraceElement[] stackTraceElements = new StackTraceElement[stack.length - ind];
                System.arraycopy(stack, 0, stackTraceElements, 0, stackTraceElements.length);
                t.setStackTrace(stackTraceElements);
            }
            t = t.getCause();
        }

        // Reflective wrappers are unwrapped so the caller sees the model's own exception, whose
        // trace has already been trimmed.
        if (t0.getCause() != null &&
                (t0 instanceof InvocationTargetException || t0 instanceof ExceptionInInitializerError))
            throw t0.getCause();
        else
            throw t0;
    }

}
