import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * Turns a file into the text that Result shows.
 */
public class decompiler
{

    /**
     * Reads the file at path; with text true its content is returned as it is. Returns null when
     * the file cannot be read.
     */
    public static String start(String path, boolean flag, boolean text)
    {
        process = true;
        byte data[] = read(path);
        if(data == null)
            return null;
        if(text)
            try
            {
                return new String(data, "UTF-8");
            }
            catch(Exception exception)
            {
                return new String(data);
            }
        if(!flag)
            return disassemble(data);
        return null;
    }

    /**
     * Lists the class file in data: the class, its fields, and its methods with their code.
     * Returns null when data is not a class file.
     */
    static String disassemble(byte data[])
    {
        try
        {
            int i = load(data);
            int flags = u2(i);
            // Access flags, this class, super class, then the interfaces
            StringBuffer s = new StringBuffer(modifiers(flags & 0x411));
            s.append((flags & 0x200) != 0 ? "interface " : "class ").append(constant(u2(i + 2)));
            if(u2(i + 4) != 0)
                s.append(" extends ").append(constant(u2(i + 4)));
            int n = u2(i + 6);
            i += 8;
            for(int j = 0; j < n; j++, i += 2)
                s.append(j == 0 ? " implements " : ", ").append(constant(u2(i)));
            s.append("\n{\n");
            // Fields (k 0), then methods (k 1), each with its attributes
            for(int k = 0; k < 2; k++)
            {
                n = u2(i);
                i += 2;
                for(int j = 0; j < n; j++)
                {
                    String name = utf(u2(i + 2));
                    String descriptor = utf(u2(i + 4));
                    s.append("    ").append(modifiers(u2(i) & (k == 0 ? 0xdf : 0xd3f)));
                    // A field's type, or a method's return type, name and parameters
                    at = descriptor.indexOf(')') + 1;
                    s.append(type(descriptor)).append(' ').append(name);
                    if(k == 1)
                    {
                        s.append('(');
                        for(at = 1; descriptor.charAt(at) != ')';)
                            s.append(at == 1 ? "" : ", ").append(type(descriptor));
                        s.append(')');
                    }
                    int a = u2(i + 6);
                    int code = 0;
                    for(i += 8; a > 0; a--)
                    {
                        String attribute = utf(u2(i));
                        if(attribute.equals("ConstantValue"))
                            s.append(" = ").append(constant(u2(i + 6)));
                        if(attribute.equals("Exceptions"))
                            for(int e = 0; e < u2(i + 6); e++)
                                s.append(e == 0 ? " throws " : ", ").append(constant(u2(i + 8 + 2 * e)));
                        if(attribute.equals("Code"))
                            code = i + 6;
                        i += 6 + u4(i + 2);
                    }
                    if(code == 0)
                    {
                        s.append(";\n");
                        continue;
                    }
                    s.append("\n    {\n");
                    code(s, code, "        ");
                    s.append("    }\n");
                }
            }
            return s.append("}\n").toString();
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Reads the header and constant pool of the class file in b, keeping where each constant
     * starts. Returns where the access flags start; throws when b is not a class file.
     */
    static int load(byte b[]) throws Exception
    {
        bytes = b;
        if(u4(0) != 0xcafebabe)
            throw new Exception();
        cp = new int[u2(8)];
        int i = 10;
        for(int j = 1; j < cp.length; j++)
        {
            cp[j] = i;
            // Size of a constant by its tag; 0 for none. Utf8 (1) adds its length, and Long (5)
            // and Double (6) take two entries.
            int size = "030559933555500435533".charAt(b[i]) - '0';
            if(size == 0)
                throw new Exception();
            if(b[i] == 1)
                size += u2(i + 1);
            if(b[i] == 5 || b[i] == 6)
                j++;
            i += size;
        }
        if(MNEMONICS == null)
        {
            MNEMONICS = new String[202];
            for(int k = 0, j = 0; k < 202; j = OPCODES.indexOf(' ', j) + 1)
                MNEMONICS[k++] = OPCODES.substring(j, OPCODES.indexOf(' ', j));
        }
        return i;
    }

    /**
     * Lists the Code attribute at i: an instruction a line, then the exception table.
     */
    static void code(StringBuffer s, int i, String indent) throws Exception
    {
        int start = i + 8;
        int end = start + u4(i + 4);
        for(int pc = start; pc < end; s.append('\n'))
        {
            s.append(indent).append(pc - start).append(": ").append(MNEMONICS[bytes[pc] & 0xff]);
            pc = operands(s, pc, start);
        }
        int n = u2(end);
        if(n > 0)
            s.append(indent).append("from to handler class\n");
        for(int e = end + 2; e < end + 2 + 8 * n; e += 8)
            s.append(indent).append(u2(e)).append(' ').append(u2(e + 2)).append(' ').append(u2(e + 4)).append(' ').append(u2(e + 6) == 0 ? "any" : constant(u2(e + 6))).append('\n');
    }

    /**
     * Lists the operands of the instruction at pc, in the code from start, and returns where the
     * next one starts.
     */
    static int operands(StringBuffer s, int pc, int start) throws Exception
    {
        int op = bytes[pc] & 0xff;
        int wide = 1;
        if(op == 196)
        {
            // wide: the next opcode with a two-byte local slot, and a two-byte constant for iinc
            op = bytes[++pc] & 0xff;
            s.append(' ').append(MNEMONICS[op]);
            wide = 2;
        }
        s.append(' ');
        if(op >= 21 && op <= 25 || op >= 54 && op <= 58 || op == 169 || op == 132)
        {
            s.append(wide == 1 ? bytes[pc + 1] & 0xff : u2(pc + 1));
            if(op != 132)
                return pc + 1 + wide;
            s.append(' ').append(wide == 1 ? bytes[pc + 2] : (short)u2(pc + 3));
            return pc + 1 + 2 * wide;
        }
        // bipush, sipush, and newarray's element type (4 boolean to 11 long)
        if(op == 16 || op == 17 || op == 188)
        {
            if(op == 188)
                s.append(TYPES[BASE.indexOf("ZCFDBSIJ".charAt(bytes[pc + 1] - 4))]);
            else
                s.append(op == 16 ? bytes[pc + 1] : (short)u2(pc + 1));
            return op == 17 ? pc + 3 : pc + 2;
        }
        if(op >= 153 && op <= 168 || op >= 198)
        {
            s.append(pc - start + (op >= 200 ? u4(pc + 1) : (short)u2(pc + 1)));
            return op >= 200 ? pc + 5 : pc + 3;
        }
        if(op == 170 || op == 171)
        {
            // The operands start at the next multiple of four from the start of the code: the
            // default, then low and high with a target each, or the count and key-target pairs.
            int i = pc + 4 - (pc - start) % 4;
            int n = op == 170 ? u4(i + 8) - u4(i + 4) + 1 : u4(i + 4);
            for(int k = 0; k < n; k++)
                s.append(op == 170 ? u4(i + 4) + k : u4(i + 8 + 8 * k)).append(": ").append(pc - start + u4(op == 170 ? i + 12 + 4 * k : i + 12 + 8 * k)).append(' ');
            s.append("default: ").append(pc - start + u4(i));
            return op == 170 ? i + 12 + 4 * n : i + 8 + 8 * n;
        }
        if(op >= 18 && op <= 20 || op >= 178 && op <= 197 && op != 190 && op != 191 && op != 194 && op != 195)
        {
            s.append(constant(op == 18 ? bytes[pc + 1] & 0xff : u2(pc + 1)));
            // invokeinterface and invokedynamic take two bytes more, multianewarray the dimensions
            if(op == 197)
                s.append(' ').append(bytes[pc + 3]);
            return op == 18 ? pc + 2 : op == 185 || op == 186 ? pc + 5 : op == 197 ? pc + 4 : pc + 3;
        }
        s.setLength(s.length() - 1);
        return pc + 1;
    }

    /**
     * The constant at index as text: classes dotted, fields and methods as owner, name and
     * descriptor, strings quoted and escaped, numbers as numbers.
     */
    static String constant(int index) throws Exception
    {
        int i = cp[index];
        StringBuffer s = new StringBuffer();
        switch(bytes[i])
        {
        case 1:
            return utf(index);
        case 3:
            return String.valueOf(u4(i + 1));
        case 4:
            return s.append(Float.intBitsToFloat(u4(i + 1))).append('f').toString();
        case 5:
            return s.append(long8(i + 1)).append('L').toString();
        case 6:
            return String.valueOf(Double.longBitsToDouble(long8(i + 1)));
        case 7:
            return utf(u2(i + 1)).replace('/', '.');
        case 8:
            // Quotes, backslashes and line ends escaped, so that it stays on its line
            String t = utf(u2(i + 1));
            s.append('"');
            for(int k = 0; k < t.length(); k++)
            {
                char c = t.charAt(k);
                if(c == '"' || c == '\\')
                    s.append('\\');
                s.append(c == '\n' ? "\\n" : String.valueOf(c));
            }
            return s.append('"').toString();
        case 9:
        case 10:
        case 11:
            return s.append(constant(u2(i + 1))).append('.').append(constant(u2(i + 3))).toString();
        case 12:
            return s.append(utf(u2(i + 1))).append(':').append(utf(u2(i + 3))).toString();
        case 18:
            // invokedynamic: its name and type
            return constant(u2(i + 3));
        }
        return s.append('#').append(index).toString();
    }

    /**
     * The Utf8 constant at index, read as DataInputStream reads its UTF strings.
     */
    static String utf(int index) throws Exception
    {
        return (new DataInputStream(new ByteArrayInputStream(bytes, cp[index] + 1, u2(cp[index] + 1) + 2))).readUTF();
    }

    /**
     * Reads the type of the descriptor d at position at as Java names it, and moves at past it.
     */
    static String type(String d)
    {
        int dimensions = 0;
        for(; d.charAt(at) == '['; at++)
            dimensions++;
        String t;
        if(d.charAt(at) == 'L')
        {
            int end = d.indexOf(';', at);
            t = d.substring(at + 1, end).replace('/', '.');
            at = end + 1;
        } else
        {
            t = TYPES[BASE.indexOf(d.charAt(at++))];
        }
        for(; dimensions > 0; dimensions--)
            t = (new StringBuffer()).append(t).append("[]").toString();
        return t;
    }

    /**
     * The modifiers named by the access flags, each followed by a space.
     */
    static String modifiers(int flags)
    {
        StringBuffer s = new StringBuffer();
        for(int i = 0; i < MODIFIERS.length; i++)
            if((flags & 1 << i) != 0)
                s.append(MODIFIERS[i]).append(' ');
        return s.toString();
    }

    static int u2(int i)
    {
        return (bytes[i] & 0xff) << 8 | bytes[i + 1] & 0xff;
    }

    static int u4(int i)
    {
        return u2(i) << 16 | u2(i + 2);
    }

    static long long8(int i)
    {
        return (long)u4(i) << 32 | (long)u4(i + 4) & 0xffffffffL;
    }

    static byte[] read(String path)
    {
        try
        {
            InputStream in = Connector.openInputStream((new StringBuffer()).append("file:///").append(path).toString());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[4096];
            int n;
            while((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    // False when the output is only partly right; Menu then marks it with Error!.
    public static boolean process;
    // The class file being read, and where each of its constants starts
    static byte bytes[];
    static int cp[];
    // Position in the descriptor that type reads
    static int at;
    static final String BASE = "BCDFIJSZV";
    static final String TYPES[] = {
        "byte", "char", "double", "float", "int", "long", "short", "boolean", "void"
    };
    // By bit of the access flags, from 0x0001 up
    static final String MODIFIERS[] = {
        "public", "private", "protected", "static", "final", "synchronized", "volatile", "transient", "native", "",
        "abstract", "strictfp"
    };
    // The mnemonics by opcode, 0 to 201
    static final String OPCODES = "nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 iconst_5 lconst_0 lconst_1 fconst_0 fconst_1 "
        + "fconst_2 dconst_0 dconst_1 bipush sipush ldc ldc_w ldc2_w iload lload fload dload aload iload_0 iload_1 iload_2 "
        + "iload_3 lload_0 lload_1 lload_2 lload_3 fload_0 fload_1 fload_2 fload_3 dload_0 dload_1 dload_2 dload_3 aload_0 "
        + "aload_1 aload_2 aload_3 iaload laload faload daload aaload baload caload saload istore lstore fstore dstore astore "
        + "istore_0 istore_1 istore_2 istore_3 lstore_0 lstore_1 lstore_2 lstore_3 fstore_0 fstore_1 fstore_2 fstore_3 dstore_0 "
        + "dstore_1 dstore_2 dstore_3 astore_0 astore_1 astore_2 astore_3 iastore lastore fastore dastore aastore bastore "
        + "castore sastore pop pop2 dup dup_x1 dup_x2 dup2 dup2_x1 dup2_x2 swap iadd ladd fadd dadd isub lsub fsub dsub imul "
        + "lmul fmul dmul idiv ldiv fdiv ddiv irem lrem frem drem ineg lneg fneg dneg ishl lshl ishr lshr iushr lushr iand land "
        + "ior lor ixor lxor iinc i2l i2f i2d l2i l2f l2d f2i f2l f2d d2i d2l d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg ifeq "
        + "ifne iflt ifge ifgt ifle if_icmpeq if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple if_acmpeq if_acmpne goto jsr ret "
        + "tableswitch lookupswitch ireturn lreturn freturn dreturn areturn return getstatic putstatic getfield putfield "
        + "invokevirtual invokespecial invokestatic invokeinterface invokedynamic new newarray anewarray arraylength athrow "
        + "checkcast instanceof monitorenter monitorexit wide multianewarray ifnull ifnonnull goto_w jsr_w ";
    static String MNEMONICS[];
}
