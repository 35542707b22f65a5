import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Turns a file into the text that Result shows.
 */
public class decompiler
{

    // The file at path as text, as it is or rebuilt from a class file; null when it cannot be read
    public static String start(String path, boolean source, boolean text)
    {
        // Reset for each file; only body's fallback clears it, so afterwards it reads false only
        // when some method was listed rather than rebuilt.
        process = true;
        byte data[] = read(path);
        if(data == null)
            return null;
        // Text mode decodes as UTF-8 and falls back to the platform encoding if that throws.
        if(text)
            try
            {
                return new String(data, "UTF-8");
            }
            catch(Exception exception)
            {
                return new String(data);
            }
        return decompile(data, source);
    }

    // Java source or the listing of the class file in data; null for no class
    static String decompile(byte data[], boolean source)
    {
        // Any truncated or malformed class file throws somewhere below, for example on an array
        // index, and the whole result becomes null.
        try
        {
            // load returns the offset of the access flags; this class, the super class and the
            // interface count follow at +2, +4 and +6.
            int i = load(data);
            int flags = u2(i);
            self = constant(u2(i + 2));
            // Package, flags, class, super class, interfaces
            StringBuffer s = new StringBuffer();
            // Only source mode splits off the package; otherwise dot is -1, so substring(dot + 1)
            // keeps the full name.
            int dot = source ? self.lastIndexOf('.') : -1;
            if(dot > 0)
                s.append("package ").append(self.substring(0, dot)).append(";\n\n");
            // The mask keeps bits 0, 4 and 10, which MODIFIERS maps to public, final and abstract;
            // bit 0x200 chooses the interface keyword.
            s.append(modifiers(flags & 0x411)).append((flags & 0x200) != 0 ? "interface " : "class ").append(self.substring(dot + 1));
            // A super index of 0 means there is no super class; source mode also leaves out
            // extends java.lang.Object.
            if(u2(i + 4) != 0 && !(source && constant(u2(i + 4)).equals("java.lang.Object")))
                s.append(" extends ").append(constant(u2(i + 4)));
            int n = u2(i + 6);
            i += 8;
            // In source mode the interfaces of an interface are written after extends; i ends on
            // the field count.
            for(int j = 0; j < n; j++, i += 2)
                s.append(j > 0 ? ", " : source && (flags & 0x200) != 0 ? " extends " : " implements ").append(constant(u2(i)));
            s.append("\n{\n");
            // Fields (k 0), then methods (k 1)
            for(int k = 0; k < 2; k++)
            {
                // Fields and methods share one layout: flags, name, descriptor, attribute count,
                // then the attributes, so the same loop reads both and leaves i on the next count.
                n = u2(i);
                i += 2;
                for(int j = 0; j < n; j++)
                {
                    String name = utf(u2(i + 2));
                    String descriptor = utf(u2(i + 4));
                    // For fields 0xdf keeps public, private, protected, static, final, volatile
                    // and transient; for methods 0xd3f keeps public to synchronized, native,
                    // abstract and strictfp.
                    s.append("    ").append(modifiers(u2(i) & (k == 0 ? 0xdf : 0xd3f)));
                    // For a method this points past ')' so type reads the return type; a field
                    // descriptor has no ')', so indexOf gives -1, at becomes 0 and the whole
                    // descriptor is read.
                    at = descriptor.indexOf(')') + 1;
                    String t = type(descriptor);
                    // Constructors by the class name
                    boolean clinit = source && name.equals("<clinit>");
                    // Source mode writes a constructor as the simple class name with no return
                    // type, and a static initialiser as nothing before its body.
                    if(!source || k == 0 || name.charAt(0) != '<')
                        s.append(t).append(' ').append(name);
                    else
                        s.append(clinit ? "" : self.substring(dot + 1));
                    isStatic = (u2(i) & 8) != 0;
                    // A fresh table per member of each local slot's declared type, filled here
                    // from the parameters and later by stores in step.
                    decl = new String[256];
                    if(k == 1 && !clinit)
                    {
                        s.append('(');
                        at = 1;
                        // Slot 0 of an instance method is this; after each parameter the slot
                        // grows by 2 for long or double, else 1. For a static method with (JI)V
                        // the long is v0 and the int v2.
                        for(int slot = isStatic ? 0 : 1; descriptor.charAt(at) != ')'; slot += "long double".indexOf(t) < 0 ? 1 : 2)
                        {
                            s.append(at == 1 ? "" : ", ").append(decl[slot] = t = type(descriptor));
                            if(source)
                                s.append(' ').append(local(slot));
                        }
                        s.append(')');
                    }
                    // Each attribute is a name index, a four-byte length, then its data at +6;
                    // stepping by 6 plus the length also skips attributes not handled here.
                    int a = u2(i + 6);
                    int code = 0;
                    for(i += 8; a > 0; a--)
                    {
                        String attribute = utf(u2(i));
                        if(attribute.equals("ConstantValue"))
                            s.append(" = ").append(constant(u2(i + 6)));
                        // The Exceptions count sits at +6 and the class indices follow two bytes
                        // apart from +8.
                        if(attribute.equals("Exceptions"))
                            for(int e = 0; e < u2(i + 6); e++)
                                s.append(e == 0 ? " throws " : ", ").append(constant(u2(i + 8 + 2 * e)));
                        // Remembers the Code data offset: the code length is at +4 and the
                        // bytecode begins at +8, which body and code rely on.
                        if(attribute.equals("Code"))
                            code = i + 6;
                        i += 6 + u4(i + 2);
                    }
                    // Fields, and methods without a Code attribute such as abstract or native
                    // ones, end as declarations.
                    if(code == 0)
                    {
                        s.append(";\n");
                        continue;
                    }
                    s.append("\n    {\n");
                    if(source)
                        body(s, code);
                    else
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

    // Rebuilds the Code at i, or lists it in comments
    static void body(StringBuffer s, int i) throws Exception
    {
        // Rebuilt text goes into its own buffer so a failure partway can discard it.
        StringBuffer t = new StringBuffer();
        try
        {
            // base is the first bytecode, table the exception table's length field, and entries
            // the end of its 8-byte entries: start, end, handler and catch type.
            base = i + 8;
            table = base + u4(i + 4);
            entries = table + 2 + 8 * u2(table);
            // Walking operands from base marks each instruction start; the extra slot marks the
            // table itself so next stops there. For aload_0, invokespecial, return the marks fall
            // at 0, 1, 4 and the end at 5.
            starts = new boolean[table - base + 1];
            for(int pc = base; pc < table; pc = operands(new StringBuffer(), pc, base))
                starts[pc - base] = true;
            starts[table - base] = true;
            // The null at the bottom lets step read the top of the stack before every instruction,
            // even when nothing has been pushed.
            stack = new Vector();
            stack.addElement(null);
            // With -1 for every target, a jump at the method's outer level that is no if or loop
            // makes out throw.
            brk = cont = head = past = -1;
            block(t, base, table);
            // Indented twice to sit eight spaces in, the same depth as the listing.
            t = indent(indent(t));
        }
        catch(Exception exception)
        {
            // Any construct the rebuilder cannot express throws and lands here; the method is then
            // listed with each line turned into a comment.
            process = false;
            t.setLength(0);
            code(t, i, "        // ");
        }
        s.append(t);
    }

    static void block(StringBuffer s, int pc, int end) throws Exception
    {
        // Each pass consumes one construct starting at pc and continues at the offset the handler
        // returns.
        while(pc < end)
        {
            int op = bytes[pc] & 0xff;
            // A try, and a loop, from here
            int e = 0;
            // e is the farthest end of a try range that starts at pc and whose handler lies inside
            // this block.
            for(int x = table + 2; x < entries; x += 8)
                if(place(x) == pc && place(x + 4) < end)
                    e = Math.max(e, place(x + 2));
            int j = 0;
            // j is the last jump in the block that leads back to pc, the bottom of a loop starting
            // here.
            for(int p = pc; p < end; p = next(p))
                if(target(p) == pc)
                    j = p;
            // A try wins when the loop's jump back lies inside it; otherwise the loop encloses
            // everything else found at pc.
            if(e > 0 && j < e)
                pc = tryCatch(s, pc, e, end);
            else if(j > 0)
                pc = loop(s, pc, j);
            else if(op == 167)
            {
                // A lone goto becomes break or continue, unless it leads to past, the end of the
                // enclosing else, where it is the jump javac places before an else and is dropped.
                if(land(target(pc), past) != past)
                    line(s, out(target(pc)));
                pc = next(pc);
            } else if(target(pc) > 0)
                pc = branch(s, pc, end);
            else if(op == 170 || op == 171)
                pc = cases(s, pc, end);
            else
                pc = step(s, pc);
        }
    }

    /**
     * The earliest handler for this range marks where the try body ends.
     */
    static int tryCatch(StringBuffer s, int pc, int e, int end) throws Exception
    {
        int h = end;
        for(int x = table + 2; x < entries; x += 8)
            if(place(x) == pc && place(x + 2) == e)
                h = Math.min(h, place(x + 4));
        // h - 3 may be the goto that jumps over the handlers; skip returns its target inside the
        // block, else 0, and the try then runs to end.
        int after = skip(h - 3, end);
        int saved = past;
        // Setting past makes gotos to the code after the handlers vanish instead of being read as
        // break.
        past = after = after > 0 ? after : end;
        StringBuffer t = new StringBuffer();
        block(t, pc, h);
        braces(s, "try", t);
        // Each entry with the same range becomes a catch whose body runs to the handler of the
        // next such entry, or to after for the last.
        for(int x = table + 2; x < entries; x += 8)
            if(place(x) == pc && place(x + 2) == e)
            {
                int last = after;
                for(int y = entries - 8; y > x; y -= 8)
                    if(place(y) == pc && place(y + 2) == e)
                        last = place(y + 4);
                // A catch of any type has no place
                if(u2(x + 6) == 0)
                    throw new Exception();
                h = place(x + 4);
                // The handler begins by storing the exception: astore carries the slot in the next
                // byte, astore_0 to astore_3 in the opcode, so 76 gives slot 1.
                int slot = bytes[h] == 58 ? bytes[h + 1] & 0xff : bytes[h] - 75;
                decl[slot] = constant(u2(x + 6));
                t = new StringBuffer();
                // Starting after that store, since the catch parameter already names the local.
                block(t, next(h), last);
                braces(s, cat("catch(", decl[slot], cat(" ", local(slot), ")")), t);
            }
        past = saved;
        return after;
    }

    // while or for when j, the jump back, is a goto, else do-while
    static int loop(StringBuffer s, int pc, int j) throws Exception
    {
        // The enclosing loop's targets are saved and restored below so a nested loop cannot leak
        // its break or continue into the outer one.
        int saved[] = {brk, cont, head, continued ? 1 : 0, past};
        boolean loop = isGoto(j);
        StringBuffer t = new StringBuffer();
        StringBuffer w = new StringBuffer();
        head = pc;
        // Both a goto and a conditional jump take 3 bytes, so the default break target is just
        // after the jump back.
        brk = j + 3;
        continued = false;
        // while's condition leads past it or the else it ends
        int n = loop ? chain(pc, j) : 0;
        while(n > 0 && !(join(n) && (jump[0] == brk || jump[0] == past)))
            n--;
        // test[1] is the opposite of the jump that leaves, so it holds while the loop goes on.
        String c = n > 0 ? test[1] : "true";
        int b = n > 0 ? jump[1] : pc;
        brk = n > 0 ? jump[0] : brk;
        past = -1;
        // continue leads to the last place a jump leads ahead: an update or a test
        int u = b;
        // u becomes the farthest forward jump target inside the body, the candidate start of a
        // for's update.
        for(int p = b; p < j; p = next(p))
            if(target(p) > p && target(p) <= j)
                u = Math.max(u, target(p));
        // The update must hold no jumps in a while, and only expressions before the test in a
        // do-while; otherwise there is none and u is j.
        for(int p = u; p < j; p = next(p))
            if(loop ? target(p) > 0 : !expression(bytes[p] & 0xff))
                u = j;
        if(u == b)
            u = j;
        // continue leads to the update when there is one, else to the head for while, and to the
        // test for do-while.
        cont = u < j || !loop ? u : pc;
        block(t, b, u);
        // A for is written only when some continue used the update; otherwise the update lines
        // join the body of a while.
        boolean update = continued && u < j;
        block(w, u, j);
        brk = saved[0];
        cont = saved[1];
        head = saved[2];
        continued = saved[3] > 0;
        past = saved[4];
        // The update lines become one clause: "v1 += 1;\n" turns into "v1 += 1, " and the last two
        // characters are cut below.
        String x = w.toString().replace('\n', ' ').replace(';', ',');
        if(!loop)
        {
            // The jump back of a do-while is taken to repeat, so tests[0] is the loop condition
            // itself.
            compare(bytes[j] & 0xff, 0);
            braces(s, "do", t.append(w));
            s.append("while(").append(tests[0]).append(");\n");
        } else
            braces(s, update ? cat("for(; ", c, cat("; ", x.substring(0, x.length() - 2), ")")) : cat("while(", c, ")"), update ? t : t.append(w));
        return j + 3;
    }

    // if and else, or a value chosen by a condition
    static int branch(StringBuffer s, int pc, int end) throws Exception
    {
        // Jumps are read from pc and the last ones dropped until the rest join into one condition.
        int n = chain(pc, end);
        while(!join(n))
            n--;
        // l is where the condition jumps, moved to end when a goto at end also leads there.
        int l = land(jump[0], end);
        // Landing on past, the end of an enclosing else, is treated as falling off this block.
        if(land(l, past) == past)
            l = end;
        String c = test[0];
        String not = test[1];
        pc = jump[1];
        // A target outside the block is a jump out, written as an if with break or continue.
        if(l < pc || l > end)
        {
            line(s, cat("if(", c, cat(") ", out(l), "")));
            return pc;
        }
        // else ends where a goto ending the first part, or a jump out, leads
        int g = l - 3;
        int m = g >= pc ? skip(g, end) : 0;
        // A then part that is only that goto, leading to break or continue, has no else.
        if(g == pc && (m == brk || m == cont))
            m = 0;
        int then = m > 0 ? g : l;
        // Without such a goto, the farthest jump in the then part past l, other than to continue,
        // marks the end of the else.
        for(int p = pc; p < l && m == 0; p = next(p))
            if(target(p) > l && target(p) <= end && target(p) != cont)
                m = Math.max(m, target(p));
        StringBuffer t = new StringBuffer();
        StringBuffer w = new StringBuffer();
        // When both arms leave a value on the stack instead of statements, this is a conditional
        // expression.
        int size = stack.size();
        int saved = past;
        // With an else, gotos in the then part to its end vanish instead of becoming break.
        if(m > 0)
            past = m;
        block(t, pc, then);
        past = saved;
        // With m at 0 this block is empty.
        block(w, l, m);
        if(stack.size() > size)
        {
            // 1 then 0 is javac's boolean
            String y[] = pop();
            String x[] = pop();
            // javac builds a boolean as if_icmpge L; iconst_1; goto M; L: iconst_0, so "1" then
            // "0" collapses to the opposite condition, here v1 < v2.
            boolean bool = cat(x[0], y[0], "").equals("10");
            push(bool ? not : cat(p(not), " ? ", cat(x[0], " : ", y[0])), bool ? "boolean" : x[1]);
        } else if(t.length() == 0)
            braces(s, cat("if(", c, ")"), w);
        else
        {
            // The then part runs when the jump is not taken, so it is guarded by the opposite
            // condition.
            braces(s, cat("if(", not, ")"), t);
            if(m > 0)
                braces(s, "else", w);
        }
        return m > 0 ? m : l;
    }

    static int cases(StringBuffer s, int pc, int end) throws Exception
    {
        // -86 is tableswitch, 170, as a signed byte; otherwise this is lookupswitch.
        boolean range = bytes[pc] == -86;
        String key = pop()[0];
        // Operands start at the next multiple of 4 from the code start: an opcode at offset 5 puts
        // them at pc + 3, offset 8.
        int a = pc + 4 - (pc - base) % 4;
        // n keys, with the default target stored last at targets[n].
        int n = range ? u4(a + 8) - u4(a + 4) + 1 : u4(a + 4);
        int targets[] = new int[n + 1];
        int last = targets[n] = pc + u4(a);
        for(int k = 0; k < n; k++)
            last = Math.max(last, targets[k] = pc + u4(a + 12 + (range ? 4 : 8) * k));
        int out = end;
        // The nearest goto at or beyond the farthest case, javac's break, marks the end of the
        // switch; with none, the block end.
        for(int p = next(pc); p < last; p = next(p))
            if(isGoto(p) && target(p) >= last && target(p) < out)
                out = target(p);
        int saved[] = {brk, past};
        brk = out;
        past = -1;
        StringBuffer t = new StringBuffer();
        // Case bodies are taken in address order, each up to the next target; labels sharing a
        // start are written together.
        for(int c = following(targets, pc, out), d; c < out; c = d)
        {
            d = following(targets, c, out);
            for(int k = 0; k <= n; k++)
                if(targets[k] == c)
                    t.append(k < n ? cat("case ", String.valueOf(range ? u4(a + 4) + k : u4(a + 8 + 8 * k)), ":\n") : "default:\n");
            StringBuffer w = new StringBuffer();
            block(w, c, d);
            t.append(indent(w));
        }
        brk = saved[0];
        past = saved[1];
        braces(s, cat("switch(", key, ")"), t);
        return out;
    }

    static String out(int t) throws Exception
    {
        // Records a jump to the continue target so loop can tell its update is needed.
        continued |= t == cont;
        // A target at break, or on a goto that leads to break, is a break.
        if(land(t, brk) == brk)
            return "break";
        // Any target other than continue or the loop head cannot be written, so rebuilding gives
        // up.
        if(t != cont && t != head)
            throw new Exception();
        return "continue";
    }

    // Reads the jumps from pc, each after its operands
    static int chain(int pc, int end) throws Exception
    {
        int n = 0;
        int size = stack.size();
        StringBuffer t = new StringBuffer();
        // Stops at the first statement, since a condition may hold only expressions.
        while(pc < end && t.length() == 0)
        {
            int op = bytes[pc] & 0xff;
            if(op != 167 && target(pc) > 0)
            {
                // Each later jump must consume exactly the values pushed since the last one, two
                // for if_icmp and if_acmp, otherwise one; if not, it belongs to later code.
                if(n > 0 && stack.size() != size + (op > 158 && op < 167 ? 2 : 1))
                    break;
                compare(op, n);
                // Each jump is kept as its target and its fall-through, with the condition and its
                // opposite at the same index in tests.
                jumps[2 * n] = target(pc);
                jumps[2 * n++ + 1] = pc = next(pc);
                size = stack.size();
            } else if(expression(op))
                pc = step(t, pc);
            else
                break;
        }
        // Values from expressions read after the last jump are dropped; the caller reads that code
        // again from the fall-through.
        stack.setSize(size);
        return n;
    }

    // Joins n jumps into one: || where two lead to one place, && where one skips the next
    static boolean join(int n)
    {
        test = new String[2 * n];
        jump = new int[2 * n];
        System.arraycopy(tests, 0, test, 0, 2 * n);
        System.arraycopy(jumps, 0, jump, 0, 2 * n);
        // Two adjacent jumps to the same place make an or; a first that jumps to the second's
        // fall-through makes and-not; each merge recomputes the opposite, shifts both arrays down
        // two and restarts. Two jumps to L on "v1 == 0" and "v2 == 0" give "(v1 == 0) || (v2 ==
        // 0)".
        for(int k = 0; k < 2 * n - 2;)
        {
            boolean or = land(jump[k], jump[k + 2]) == jump[k + 2];
            if(!or && land(jump[k], jump[k + 3]) != jump[k + 3])
            {
                k += 2;
                continue;
            }
            String a = or ? cat(p(test[k]), " || ", p(test[k + 2])) : cat(p(test[k + 1]), " && ", p(test[k + 2]));
            test[k + 3] = or ? cat(p(test[k + 1]), " && ", p(test[k + 3])) : cat(p(test[k]), " || ", p(test[k + 3]));
            test[k + 2] = a;
            System.arraycopy(test, k + 2, test, k, 2 * n - k - 2);
            System.arraycopy(jump, k + 2, jump, k, 2 * n-- - k - 2);
            k = 0;
        }
        // True only when every jump merged into one condition.
        return n == 1;
    }

    // The jump's condition, and the opposite
    static void compare(int op, int n)
    {
        // k indexes OPERATORS, whose pairs k and k ^ 1 are opposites: ifeq to ifle and if_icmpeq
        // to if_icmple share 0 to 5 by the remainder of 6, and if_acmp and ifnull map to 0 and 1.
        // ifge, 156, gives 3, " >= ".
        int k = op > 197 ? op - 198 : op > 164 ? op - 165 : (op - 153) % 6;
        String x[] = pop();
        String a = x[0];
        String b = op > 197 ? "null" : "0";
        if(op > 158 && op < 167)
        {
            b = a;
            a = pop()[0];
        } else if(x[2] != null)
            b = x[2];
        else if(k < 2 && x[1].equals("boolean"))
        {
            tests[2 * n + k] = cat("!", p(a), "");
            tests[2 * n + 1 - k] = a;
            return;
        }
        tests[2 * n] = cat(p(a), word(OPERATORS, k), p(b));
        tests[2 * n + 1] = cat(p(a), word(OPERATORS, k ^ 1), p(b));
    }

    static int step(StringBuffer s, int pc) throws Exception
    {
        int n = next(pc);
        int op = bytes[pc] & 0xff;
        int slot = bytes[pc + 1] & 0xff;
        int index = u2(pc + 1);
        // wide: the real opcode follows, with a two-byte slot.
        if(op == 196)
        {
            op = slot;
            slot = u2(pc + 2);
        }
        // Short forms carry the slot in the opcode: iload_2, 28, gives (28 + 2) % 4 = 2; istore_1,
        // 60, gives 1.
        if(op > 25 && op < 46 || op > 58 && op < 79)
            slot = (op + (op > 58 ? 1 : 2)) % 4;
        // The mnemonic's first letter gives the value type: i gives int, while a, which is not in
        // the list, gives java.lang.Object.
        String k = kind(word(OPCODES, op).charAt(0));
        // x is the top value before this instruction, or the bottom null; stores, dups and casts
        // use it.
        String x[] = (String[])stack.lastElement();
        // Field and method instructions split owner.name:descriptor; for
        // java.io.PrintStream.println:(Ljava/lang/String;)V the owner is java.io.PrintStream.
        // Other opcodes split ".:" into empty parts.
        String r = op > 177 && op < 186 ? constant(index) : ".:";
        int colon = r.indexOf(':');
        int dot = r.lastIndexOf('.', colon);
        String d = r.substring(colon + 1);
        String name = r.substring(dot + 1, colon);
        String owner = r.substring(0, dot);
        at = 0;
        if(op < 16)
            push(word(CONSTANTS, op - 1), k);
        else if(op < 18)
            push(String.valueOf(op == 16 ? bytes[pc + 1] : (short)index), "int");
        else if(op < 21)
        {
            // ldc has a one-byte index, already read into slot; ldc_w and ldc2_w have two.
            index = op == 18 ? slot : index;
            int tag = bytes[cp[index]];
            // The tag picks the type, 3 to 8 giving int, float, long, double, Class and String; a
            // class constant gets .class.
            push(cat(constant(index), tag == 7 ? ".class" : "", ""), word("int,float,long,double,java.lang.Class,java.lang.String,", tag - 3));
        } else if(op < 46)
            push(local(slot), decl[slot] == null ? k : decl[slot]);
        else if(op < 54)
        {
            // An array load's type is the array's type without its last [].
            String i = pop()[0];
            x = pop();
            push(cat(p(x[0]), cat("[", i, "]"), ""), x[1].endsWith("[]") ? x[1].substring(0, x[1].length() - 2) : k);
        } else if(op < 79)
        {
            // Declared at first; a copy on the stack reads the local
            pop();
            line(s, cat(x[1].equals(decl[slot]) ? "" : cat(x[1], " ", ""), local(slot), cat(" = ", x[0], "")));
            decl[slot] = x[1];
            x[0] = local(slot);
        } else if(op < 87)
        {
            String v = pop()[0];
            String i = pop()[0];
            String a[] = pop();
            // A new array's initialiser
            if(stack.lastElement() == a)
                a[0] = a[0].endsWith("}") ? cat(a[0].substring(0, a[0].length() - 1), ", ", cat(v, "}", "")) : cat(a[0].substring(0, a[0].indexOf('[') + 1), a[0].substring(a[0].indexOf(']')), cat(" {", v, "}"));
            else
                line(s, cat(p(a[0]), cat("[", i, "] = "), v));
        } else if(op < 89)
        {
            // A discarded value is written as a statement only if it holds a call, such as an
            // unused return value.
            if(pop()[0].indexOf('(') >= 0)
                line(s, x[0]);
        } else if(op < 93)
        {
            // dup and dup2 append the top, with dup2 of a non-long value also copying the one
            // below; dup_x1 and dup_x2 insert it 2 or 3 places down, so a, b becomes b, a, b.
            if(op == 92 && "long double".indexOf(x[1]) < 0)
                stack.addElement(stack.elementAt(stack.size() - 2));
            stack.insertElementAt(x, stack.size() - (op > 89 && op < 92 ? op - 88 : 0));
        } else if(op > 95 && op < 132)
        {
            String b = pop()[0];
            // Four opcodes share each of add to rem and two each shift or logic op: isub, 100,
            // gives OPERATORS 7, " - "; iand, 126, gives 14, " & ". A boolean right operand keeps
            // &, |, ^ boolean.
            push(op > 115 && op < 120 ? cat("-", p(b), "") : cat(p(pop()[0]), word(OPERATORS, op < 116 ? 6 + (op - 96) / 4 : 11 + (op - 120) / 2), p(b)), op > 125 && x[1].equals("boolean") ? x[1] : k);
        } else if(op == 132)
            line(s, cat(local(slot), " += ", String.valueOf(bytes[pc] == -60 ? (short)u2(pc + 4) : bytes[pc + 2])));
        else if(op > 132 && op < 148)
        {
            // A conversion's third letter gives the new type: i2l gives long, i2b byte.
            String t = kind(word(OPCODES, op).charAt(2));
            push(cat("(", t, cat(") ", p(pop()[0]), "")), t);
        } else if(op > 147 && op < 153)
        {
            String b = pop()[0];
            // The compare's int keeps its second operand in the third place for compare to use.
            stack.addElement(new String[] {pop()[0], "int", b});
        } else if(op > 171 && op < 178)
        {
            // A void return as the last instruction is left implicit.
            if(op < 177 || n < table)
                line(s, op < 177 ? cat("return ", pop()[0], "") : "return");
        } else if(op > 177 && op < 182)
        {
            // putstatic and putfield, the odd opcodes, carry a value; the static forms name the
            // owner and the others pop the object.
            String v[] = op % 2 == 1 ? pop() : null;
            String f = cat(op < 180 ? owner : p(pop()[0]), ".", name);
            if(v == null)
                push(f, type(d));
            else
            {
                line(s, cat(f, " = ", v[0]));
                // A dup'd copy of the stored value now reads as the field.
                v[0] = f;
            }
        } else if(op > 181 && op < 186)
        {
            String list = "";
            int count = 0;
            // Reading each parameter type counts the arguments, which are popped last first so the
            // list keeps their order.
            for(at = 1; d.charAt(at) != ')'; count++)
                type(d);
            at++;
            String t = type(d);
            for(; count > 0; count--)
                list = cat(pop()[0], list.length() == 0 ? "" : ", ", list);
            String call = cat(name, "(", cat(list, ")", ""));
            // invokestatic has no object to pop.
            x = op == 184 ? new String[] {owner} : pop();
            if(name.equals("<init>"))
            {
                // new pushed the placeholder "new" and dup a copy; rewriting it in place turns
                // that copy into "new java.lang.StringBuilder()", substring(6) dropping "<init>".
                if(x[0].equals("new"))
                {
                    x[0] = cat("new ", owner, call.substring(6));
                    return n;
                }
                // A constructor call on this becomes this(...) or super(...); a bare super() is
                // left implicit.
                call = cat(owner.equals(self) ? "this" : "super", call.substring(6), "");
                if(call.equals("super()"))
                    return n;
            } else
                call = cat(x[0].equals("this") && op == 183 && !owner.equals(self) ? "super" : p(x[0]), ".", call);
            if(t.equals("void"))
                line(s, call);
            else
                push(call, t);
        } else if(op == 187)
            push("new", constant(index));
        else if(op == 188 || op == 189)
        {
            // newarray's type byte 4 to 11 runs through "ZCFDBSIJ" into BASE and TYPES: 10 gives
            // I, int.
            String t = op == 188 ? TYPES[BASE.indexOf("ZCFDBSIJ".charAt(slot - 4))] : constant(index);
            push(cat("new ", t, cat("[", pop()[0], "]")), cat(t, "[]", ""));
        } else if(op == 190)
            push(cat(p(pop()[0]), ".length", ""), "int");
        else if(op == 191)
            line(s, cat("throw ", pop()[0], ""));
        else if(op == 192 || op == 193)
        {
            String t = constant(index);
            pop();
            push(op == 192 ? cat("(", t, cat(") ", p(x[0]), "")) : cat(p(x[0]), " instanceof ", t), op == 192 ? t : "boolean");
        } else
            throw new Exception();
        return n;
    }

    // Whether op takes values and leaves one
    static boolean expression(int op)
    {
        // Chain and loop use this to tell pieces of an expression from statements.
        return op < 54 || op > 95 && op < 153 && op != 132 || op == 178 || op == 180 || op > 181 && op < 194 && op != 186 && op != 191;
    }

    static String kind(char c)
    {
        int i = "bcdfils".indexOf(c);
        return i < 0 ? "java.lang.Object" : TYPES[i];
    }

    static String local(int slot)
    {
        // Slot 0 of an instance method is this; every other slot is named v and its number.
        return slot == 0 && !isStatic ? "this" : cat("v", String.valueOf(slot), "");
    }

    static void push(String e, String type)
    {
        stack.addElement(new String[] {e, type, null});
    }

    // A value: text, type, and a second compared
    static String[] pop()
    {
        String x[] = (String[])stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
        return x;
    }

    static String p(String e)
    {
        // Wraps anything with a space, so "v1" stays bare and "v1 + 1" gets parentheses.
        return e.indexOf(' ') < 0 ? e : cat("(", e, ")");
    }

    static String cat(String a, String b, String c)
    {
        return new StringBuffer(a).append(b).append(c).toString();
    }

    static String word(String list, int k)
    {
        // Returns the k-th comma-ended item: word(OPERATORS, 7) is " - ".
        int i = 0;
        for(; k > 0; k--)
            i = list.indexOf(',', i) + 1;
        return list.substring(i, list.indexOf(',', i));
    }

    static void line(StringBuffer s, String text)
    {
        s.append(text).append(";\n");
    }

    static void braces(StringBuffer s, String head, StringBuffer body)
    {
        s.append(head).append("\n{\n").append(indent(body)).append("}\n");
    }

    static StringBuffer indent(StringBuffer s)
    {
        StringBuffer t = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
            t.append(i == 0 || s.charAt(i - 1) == '\n' ? "    " : "").append(s.charAt(i));
        return t;
    }

    static int place(int x)
    {
        // Exception table offsets count from the code start.
        return base + u2(x);
    }

    static int next(int p)
    {
        // Moves to the next marked start; the end mark stops it at table.
        do
            p++;
        while(!starts[p - base]);
        return p;
    }

    static int target(int p)
    {
        int op = bytes[p] & 0xff;
        // Gives the target of ifeq to goto, ifnull and ifnonnull, whose signed 16-bit offset
        // counts from p; any other opcode gives -1.
        return op > 152 && op < 168 || op == 198 || op == 199 ? p + (short)u2(p + 1) : -1;
    }

    static boolean isGoto(int p)
    {
        // -89 is goto, 167, as a signed byte; the first test keeps -1 out.
        return p >= base && starts[p - base] && bytes[p] == -89;
    }

    // end when a goto there leads to t: javac skips gotos
    static int land(int t, int end)
    {
        return isGoto(end) && target(end) == t ? end : t;
    }

    static int skip(int g, int end)
    {
        // Follows a goto at g; 0 when g is no goto or its target lies at or before g or beyond
        // end.
        int t = isGoto(g) ? land(target(g), end) : 0;
        if(land(t, past) == past)
            t = end;
        return t > g && t <= end ? t : 0;
    }

    static int following(int targets[], int x, int out)
    {
        // The lowest target above x and below out, or out if there is none.
        for(int k = 0; k < targets.length; k++)
            if(targets[k] > x && targets[k] < out)
                out = targets[k];
        return out;
    }

    // Reads the constant pool of the class file in b; returns where the access flags start
    static int load(byte b[]) throws Exception
    {
        bytes = b;
        // Anything without the class file magic number is no class.
        if(u4(0) != 0xcafebabe)
            throw new Exception();
        // The pool count sits at 8 and entries run from index 1, from offset 10.
        cp = new int[u2(8)];
        int i = 10;
        for(int j = 1; j < cp.length; j++)
        {
            cp[j] = i;
            // Size by tag; Utf8 (1) adds its length, Long (5) and Double (6) take two entries
            int size = "030559933555500435533".charAt(b[i]) - '0';
            // An unknown tag cannot be sized, so loading stops.
            if(size == 0)
                throw new Exception();
            if(b[i] == 1)
                size += u2(i + 1);
            if(b[i] == 5 || b[i] == 6)
                j++;
            i += size;
        }
        return i;
    }

    // Lists the Code attribute at i: an instruction a line, then the exception table
    static void code(StringBuffer s, int i, String indent) throws Exception
    {
        int start = i + 8;
        int end = start + u4(i + 4);
        for(int pc = start; pc < end; s.append('\n'))
        {
            // Each line gives the offset from the code start and the mnemonic.
            s.append(indent).append(pc - start).append(": ").append(word(OPCODES, bytes[pc] & 0xff));
            pc = operands(s, pc, start);
        }
        // The exception table follows the code; a catch type of 0 is shown as any.
        int n = u2(end);
        if(n > 0)
            s.append(indent).append("from to handler class\n");
        for(int e = end + 2; e < end + 2 + 8 * n; e += 8)
            s.append(indent).append(u2(e)).append(' ').append(u2(e + 2)).append(' ').append(u2(e + 4)).append(' ').append(u2(e + 6) == 0 ? "any" : constant(u2(e + 6))).append('\n');
    }

    // Lists the operands of the instruction at pc, in the code from start; returns the next
    static int operands(StringBuffer s, int pc, int start) throws Exception
    {
        int op = bytes[pc] & 0xff;
        int wide = 1;
        if(op == 196)
        {
            // wide: two-byte slot, and constant for iinc
            op = bytes[++pc] & 0xff;
            s.append(' ').append(word(OPCODES, op));
            wide = 2;
        }
        s.append(' ');
        // Loads, stores, ret and iinc name a slot; under wide the slot, and iinc's constant, take
        // two bytes each.
        if(op >= 21 && op <= 25 || op >= 54 && op <= 58 || op == 169 || op == 132)
        {
            s.append(wide == 1 ? bytes[pc + 1] & 0xff : u2(pc + 1));
            if(op != 132)
                return pc + 1 + wide;
            s.append(' ').append(wide == 1 ? bytes[pc + 2] : (short)u2(pc + 3));
            return pc + 1 + 2 * wide;
        }
        // bipush, sipush, newarray's type
        if(op == 16 || op == 17 || op == 188)
        {
            if(op == 188)
                s.append(TYPES[BASE.indexOf("ZCFDBSIJ".charAt(bytes[pc + 1] - 4))]);
            else
                s.append(op == 16 ? bytes[pc + 1] : (short)u2(pc + 1));
            return op == 17 ? pc + 3 : pc + 2;
        }
        // Jump targets are shown as offsets from the code start; goto_w and jsr_w, 200 and up,
        // have four-byte offsets.
        if(op >= 153 && op <= 168 || op >= 198)
        {
            s.append(pc - start + (op >= 200 ? u4(pc + 1) : (short)u2(pc + 1)));
            return op >= 200 ? pc + 5 : pc + 3;
        }
        if(op == 170 || op == 171)
        {
            // After padding to four: default, then low, high and targets, or count and pairs
            int i = pc + 4 - (pc - start) % 4;
            int n = op == 170 ? u4(i + 8) - u4(i + 4) + 1 : u4(i + 4);
            for(int k = 0; k < n; k++)
                s.append(op == 170 ? u4(i + 4) + k : u4(i + 8 + 8 * k)).append(": ").append(pc - start + u4(op == 170 ? i + 12 + 4 * k : i + 12 + 8 * k)).append(' ');
            s.append("default: ").append(pc - start + u4(i));
            // The next instruction follows the tables: 12 + 4n bytes past the padding for
            // tableswitch, 8 + 8n for lookupswitch.
            return op == 170 ? i + 12 + 4 * n : i + 8 + 8 * n;
        }
        // Instructions naming a constant; multianewarray adds its dimension count, and
        // invokeinterface and invokedynamic take 5 bytes.
        if(op >= 18 && op <= 20 || op >= 178 && op <= 197 && op != 190 && op != 191 && op != 194 && op != 195)
        {
            s.append(constant(op == 18 ? bytes[pc + 1] & 0xff : u2(pc + 1)));
            if(op == 197)
                s.append(' ').append(bytes[pc + 3]);
            return op == 18 ? pc + 2 : op == 185 || op == 186 ? pc + 5 : op == 197 ? pc + 4 : pc + 3;
        }
        // With no operands, the space added above is removed.
        s.setLength(s.length() - 1);
        return pc + 1;
    }

    // The constant at index as text; fields and methods as owner.name:descriptor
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
            // Class names get dots in place of slashes.
            return utf(u2(i + 1)).replace('/', '.');
        case 8:
            // Escaped to stay on its line
            String t = utf(u2(i + 1));
            s.append('"');
            for(int k = 0; k < t.length(); k++)
            {
                char c = t.charAt(k);
                if(c == '"' || c == '\\')
                    s.append('\\');
                // Only quotes, backslashes and newlines are escaped; other characters pass as they
                // are.
                s.append(c == '\n' ? "\\n" : String.valueOf(c));
            }
            return s.append('"').toString();
        case 9:
        case 10:
        case 11:
            // Field and method references join their class with their name and type, which case 12
            // writes as name:descriptor.
            return s.append(constant(u2(i + 1))).append('.').append(constant(u2(i + 3))).toString();
        case 12:
            return s.append(utf(u2(i + 1))).append(':').append(utf(u2(i + 3))).toString();
        case 18:
            return constant(u2(i + 3));
        }
        // Other tags show as # and the index.
        return s.append('#').append(index).toString();
    }

    static String utf(int index) throws Exception
    {
        // readUTF needs the two-byte length, so the stream starts just after the tag and covers
        // the length plus 2.
        return new DataInputStream(new ByteArrayInputStream(bytes, cp[index] + 1, u2(cp[index] + 1) + 2)).readUTF();
    }

    // Reads a type of the descriptor d at at, and moves past it
    static String type(String d)
    {
        int dimensions = 0;
        // Each [ adds one dimension, written as [] after the element type.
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
            // A base letter maps through BASE to TYPES: J is index 5, long.
            t = TYPES[BASE.indexOf(d.charAt(at++))];
        }
        for(; dimensions > 0; dimensions--)
            t = cat(t, "[]", "");
        return t;
    }

    static String modifiers(int flags)
    {
        StringBuffer s = new StringBuffer();
        // Bit i of the flags selects MODIFIERS[i]: 0x9 gives "public static ".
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
        // Values of 2^31 or more come out negative as an int.
        return u2(i) << 16 | u2(i + 2);
    }

    static long long8(int i)
    {
        // The mask keeps the low half from being sign-extended.
        return (long)u4(i) << 32 | (long)u4(i + 4) & 0xffffffffL;
    }

    static byte[] read(String path)
    {
        try
        {
            InputStream in = Connector.openInputStream(cat("file:///", path, ""));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[4096];
            int n;
            // Reading stops when read returns 0 or -1.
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

    // False when the output is only partly right, for Menu to show Error!
    public static boolean process;
    // The class file, and where each constant starts
    static byte bytes[];
    /**
     * Offset of each constant's tag byte; index 0 and the second entry of a long or double stay 0.
     */
    static int cp[];
    /**
     * Cursor into the descriptor that type reads and advances.
     */
    static int at;
    static final String BASE = "BCDFIJSZV";
    static final String TYPES[] = {
        "byte", "char", "double", "float", "int", "long", "short", "boolean", "void"
    };
    static final String MODIFIERS[] = {
        "public", "private", "protected", "static", "final", "synchronized", "volatile", "transient", "native", "",
        "abstract", "strictfp"
    };
    // The mnemonics by opcode, 0 to 201
    static final String OPCODES = "nop,aconst_null,iconst_m1,iconst_0,iconst_1,iconst_2,iconst_3,iconst_4,iconst_5,lconst_0,lconst_1,fconst_0,fconst_1,"
        + "fconst_2,dconst_0,dconst_1,bipush,sipush,ldc,ldc_w,ldc2_w,iload,lload,fload,dload,aload,iload_0,iload_1,iload_2,"
        + "iload_3,lload_0,lload_1,lload_2,lload_3,fload_0,fload_1,fload_2,fload_3,dload_0,dload_1,dload_2,dload_3,aload_0,"
        + "aload_1,aload_2,aload_3,iaload,laload,faload,daload,aaload,baload,caload,saload,istore,lstore,fstore,dstore,astore,"
        + "istore_0,istore_1,istore_2,istore_3,lstore_0,lstore_1,lstore_2,lstore_3,fstore_0,fstore_1,fstore_2,fstore_3,dstore_0,"
        + "dstore_1,dstore_2,dstore_3,astore_0,astore_1,astore_2,astore_3,iastore,lastore,fastore,dastore,aastore,bastore,"
        + "castore,sastore,pop,pop2,dup,dup_x1,dup_x2,dup2,dup2_x1,dup2_x2,swap,iadd,ladd,fadd,dadd,isub,lsub,fsub,dsub,imul,"
        + "lmul,fmul,dmul,idiv,ldiv,fdiv,ddiv,irem,lrem,frem,drem,ineg,lneg,fneg,dneg,ishl,lshl,ishr,lshr,iushr,lushr,iand,land,"
        + "ior,lor,ixor,lxor,iinc,i2l,i2f,i2d,l2i,l2f,l2d,f2i,f2l,f2d,d2i,d2l,d2f,i2b,i2c,i2s,lcmp,fcmpl,fcmpg,dcmpl,dcmpg,ifeq,"
        + "ifne,iflt,ifge,ifgt,ifle,if_icmpeq,if_icmpne,if_icmplt,if_icmpge,if_icmpgt,if_icmple,if_acmpeq,if_acmpne,goto,jsr,ret,"
        + "tableswitch,lookupswitch,ireturn,lreturn,freturn,dreturn,areturn,return,getstatic,putstatic,getfield,putfield,"
        + "invokevirtual,invokespecial,invokestatic,invokeinterface,invokedynamic,new,newarray,anewarray,arraylength,athrow,"
        + "checkcast,instanceof,monitorenter,monitorexit,wide,multianewarray,ifnull,ifnonnull,goto_w,jsr_w,";
    // The class, and the method's local types
    static String self;
    static boolean isStatic;
    static String decl[];
    // Where the code, its exception table, their end and each instruction start
    static int base;
    static int table;
    static int entries;
    static boolean starts[];
    /**
     * Values as String[3]: text, type, and a compared second operand.
     */
    static Vector stack;
    // Where break and continue lead, the loop's start, an else's end; a for's continue
    static int brk;
    static int cont;
    static int head;
    static int past;
    static boolean continued;
    /**
     * Scratch space for chain, two entries per jump; test and jump hold join's merged copies.
     */
    static String tests[] = new String[64];
    static int jumps[] = new int[64];
    static String test[];
    static int jump[];
    /**
     * Text of the constants pushed by opcodes 1 to 15.
     */
    static final String CONSTANTS = "null,-1,0,1,2,3,4,5,0L,1L,0.0f,1.0f,2.0f,0.0,1.0,";
    /**
     * Opposites sit in pairs 0 to 5, followed by the arithmetic and bit operators.
     */
    static final String OPERATORS = " == , != , < , >= , > , <= , + , - , * , / , % , << , >> , >>> , & , | , ^ ,";
}
