/*
 * A MapReduce job that keeps records whose field 48 is one of a comma-separated list of
 * 16-character numbers, keys each by its field-18 time rounded down to an even minute, and
 * outputs, per slot and number, the distinct field-1 values joined with '-'. main stores the list
 * under the config key yinlianNumber and registers one named output per number. The mapper reads
 * that key in setup, and the reducer writes through MultipleOutputs, so each number gets its own
 * files.
 */
package com.jalnovia.fbds.common.test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.GenericOptionsParser;

/**
 * 
 * 按两分钟粒度，统计每个银联号码对应的电话号码，
 * 每个银联号码输出到单独的文件
 */
public class YinLian
{

	public static void main(String[] args) throws Exception
	{

		Configuration conf = new Configuration();

		conf.set("hadoop.job.history.user.location", "none");
		conf.set("mapreduce.fileoutputcommitter.marksuccessfuljobs", "false");
		conf.setBoolean("mapred.output.compress", false);
		conf.setBoolean("mapreduce.map.output.compress", false);
		conf.set("mapreduce.job.queuename", "root.aidata");// set the queue

		// Generic options such as -D are applied to conf and removed, so the indices below count
		// only the remaining positional arguments.
		String[] otherArgs = new GenericOptionsParser(conf, args)
				.getRemainingArgs();

		if (otherArgs.length < 5)
		{
			System.err
					.println("Usage: YinLian <in> <out> <yinlian_number> <numReduce> <local>");
			System.exit(2);
		}

		// Job.getInstance copies conf, so the settings above must come first and later values go
		// through job.getConfiguration(), as yinlianNumber does.
		Job job = Job.getInstance(conf);
		job.setJobName(YinLian.class.getSimpleName());
		job.setJarByClass(YinLian.class);
		job.setMapperClass(TokenizerMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(Text.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);
		job.setReducerClass(JobReducer.class);
		job.setNumReduceTasks(Integer.parseInt(otherArgs[3]));
		
		// Any value other than exactly "local" reads the eleven directories cityid=570 through
		// cityid=580 under the input path instead of the path itself.
		if(otherArgs[4].equals("local")){
			FileInputFormat.addInputPath(job, new Path(otherArgs[0]));

		}
		else{
			// 非本地模式，读取 cityid=570 到 cityid=580 的分区目录
			
			for(int i=570;i<=580;i++){
				FileInputFormat.addInputPath(job, new Path(otherArgs[0]+"/cityid="+i));			
			}
		}
		
		//多个号码写多个output
		String[] yinlianNumber = otherArgs[2].split(",");
		// Each number becomes a named output name, which Hadoop restricts to letters and digits
		// and rejects if given twice.
		for(String number:yinlianNumber){				
        	MultipleOutputs.addNamedOutput(job, number, TextOutputFormat.class,
        			Text.class, Text.class);	
        }		

		//将号码传到config对象
		job.getConfiguration().set("yinlianNumber", otherArgs[2]);
		FileOutputFormat.setOutputPath(job, new Path(otherArgs[1]));
		
		System.exit(job.waitForCompletion(true) ? 0 : 1);

	}
		
	/**
	 * map:
	 *   Output: <key: time(两分钟粒度, yyyyMMddHHmm), value: 银联号码-电话号码 >
	 */
	public static class TokenizerMapper extends
			Mapper<LongWritable, Text, Text, Text>
	{
		/**
		 * Reused for every record; write serializes them, so resetting them on the next call
		 * leaves emitted pairs unchanged.
		 */
		Text outKey = new Text();
		Text outVal = new Text();

		 List<String> yinlianNumberList = new ArrayList<String>();
	    @Override
	    protected void setup(org.apache.hadoop.mapreduce.Mapper.Context context)
	    		throws IOException, InterruptedException
	    {
	    	String[] yinlianNumber = context.getConfiguration().get("yinlianNumber").split(",");
	    	for(String number:yinlianNumber){
	    		yinlianNumberList.add(number);
	    	}
	    }

		public void map(LongWritable key, Text value, Context context)
		{
			// "\1" is the character U+0001, the field separator; fewer than 48 fields means field
			// 47 does not exist, so the record is dropped.
			String[] lineSplit = value.toString().split("\1");
			if (lineSplit.length<48)
			{
				return;
			} 
			
			String opp_number = lineSplit[47];
			if (opp_number.length()!=16)
			{
				return;
			}

			if(!yinlianNumberList.contains(opp_number)){
				return;
			}
			outVal.set( opp_number + "-"+lineSplit[0]);
			
			// Example: "2015-06-04 18:47:30" is stripped to "20150604184730" and cut to
			// "201506041847"; under twelve characters after stripping, substring throws and the
			// task fails.
			String timeFormat = lineSplit[17].replaceAll(":","").replaceAll("-","").replace(" ","").substring(0, 12);		
			//如果是奇数分钟，就减一分钟
			int minute = Integer.parseInt(timeFormat.substring(timeFormat.length()-2));
			// Odd minutes step down one, so a key covers two minutes: 47 becomes 46, and 07
			// becomes 6, padded back to "06"; an odd minute is at least 1, so the result is never
			// negative.
			if(minute%2!=0){
				if(--minute<10){
					timeFormat = timeFormat.substring(0,timeFormat.length()-2)+"0"+minute;	
				}else{
					timeFormat = timeFormat.substring(0,timeFormat.length()-2)+minute;
				}				
			}
			outKey.set(timeFormat);

			try
			{
				// A failed write fails the task.
				context.write(outKey, outVal);
			} catch (IOException | InterruptedException e)
			{
				throw new RuntimeException(e);
			}

		}

	}
	
	public static class JobReducer extends Reducer<Text, Text, Text, Text>
	{
		 private MultipleOutputs<Text,Text> mos;  
		 protected void setup(Context context) throws IOException, InterruptedException {  
	        mos = new MultipleOutputs(context);  
	      }  
	      @Override  
	      public void cleanup(Context context) throws IOException {  
	        try {  
	        	mos.close();
	        } catch (InterruptedException e) {  
	          e.printStackTrace();  
	        }  
	      } 
	      
		Text outVal = new Text();
		
		public void reduce(Text key, Iterable<Text> values, Context context)
		{
			// Per time key, each number maps to its distinct phones; the HashSet drops repeats and
			// the join order is unspecified.
			Map<String, Set<String>> opp_number2product_no = new HashMap<String, Set<String>>();
			
			for (Text value : values)
			{
				// -1 keeps an empty phone as the second part.
				String valueSplit[] = value.toString().split("-", -1); 
				String opp_number = valueSplit[0];
				String product_no = valueSplit[1];
				Set<String> set;
				if (opp_number2product_no.containsKey(opp_number))
				{
					set = opp_number2product_no.get(opp_number);
				} else
				{
					set = new HashSet<String>();
				}

				set.add(product_no);
				opp_number2product_no.put(opp_number, set);
			}
		
			try
			{
				for (Map.Entry<String, Set<String>> entry : opp_number2product_no
						.entrySet())
				{
					StringBuilder sb = new StringBuilder();
					String opp_number = entry.getKey();
					for (String phone: entry.getValue())
					{
						sb.append(phone).append("-");
					}
					// Drops the trailing '-': phones a and b give "a-b-", then "a-b"; each set has
					// at least one phone, so the cut is in range. The write uses the number as
					// named output and base path, giving files such as <number>-r-00000.
					outVal.set(sb.substring(0, sb.length() - 1));
					//按银联号输出多个文件
					mos.write(opp_number, key, outVal, opp_number);				
				}
			} catch (IOException | InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

}
